'use strict';
// Sumo rounds from Pos1/Pos2, lost in the water or by quitting; the last one wins the rewards.
const { test, before, after } = require('node:test');
const assert = require('node:assert');
const { startServer, sleep, poll, run, tp, setupArena, at, inv, has, fight } = require('./harness');

const T = 40000;
let server, bots, cx, y, cz;
const see = (b, re) => b.waitForChat(re, { from: b.m, timeout: T });
const P = b => [b.entity.position.x > cx ? cx + 1 : cx - 1, y, cz];
const mark = () => bots.forEach(b => { b.m = b.chatMark(); });
async function host(game) {
  const from = server.mark();
  server.cmd(`host start ${game}`);
  await server.waitFor(`is hosting a ${game} event`, { from });
  for (const b of bots) {
    b.home = await poll(() => b.entity.position.y < 5 && b.entity.position.toArray(), T, () => 'not on the ground');
    await run(b, '/host join', `${b.username} joined the ${game} event`);
  }
  mark();
  server.cmd('host forcestart');
  const w = await poll(() => bots.find(b => b.chatLog.slice(b.m).some(l => /Next round/.test(l))), T, () => 'no round');
  const [, p, q] = await see(w, /Next round: (\w+) vs (\w+)/);
  return [w, ...[p, q].map(n => bots.find(b => b.username === n))];
}

before(async () => {
  server = await startServer({ name: 'sumo', files: { 'plugins/UltraHost/config.yml': 'HOST:\n  Games:\n    SUMO:\n      pvp_time: 5\n' } });
  bots = [];
  for (const n of 'ABC') bots.push(await server.bot(n, { op: n === 'A' }));
  const { x, z } = bots[0].entity.position.floored();
  server.cmd(`fill ${x - 8} 28 ${z - 8} ${x + 8} 29 ${z + 8} stone`);
  server.cmd(`fill ${x - 7} 29 ${z - 7} ${x + 7} 29 ${z + 7} water`);
  [cx, y, cz] = await setupArena(server, bots[0], 's1', 'Sumo', { radius: 2, steps: [[0, 0, 'kit'], [-1, 0, 'pos1'], [1, 0, 'pos2']], kit: ['stick', 'apple 2'] });
  await tp(server, 'A', cx, 4, cz);
});
after(() => server && server.stop());

test('Sumo: rounds from Pos1 and Pos2, held still in the PvP time, the water eliminates, the last one wins', async () => {
  const [w, p, q] = await host('Sumo');
  await see(p, 'PvP in 5 seconds');
  await at(w, [cx, y, cz]);
  const pos = P(p);
  await at(p, pos);
  await at(q, P(q));
  assert.notDeepStrictEqual(pos, P(q));
  for (const b of [p, q]) await has(b, 'apple,stick');
  p.setControlState('forward', true);
  await sleep(1500);
  assert.ok(!p.chatLog.slice(p.m).some(l => /PvP is now/.test(l)), 'PvP time ended too soon');
  await at(p, pos);
  for (const b of [p, q]) await see(b, 'PvP is now enabled');
  mark();
  p.once('forcedMove', () => p.clearControlStates());
  await p.look(pos[0] > cx ? -Math.PI / 2 : Math.PI / 2, 0, true);
  for (const b of [q, w]) await see(b, `${p.username} was eliminated from Sumo (2/20)`);
  await at(p, p.home);
  for (const b of [q, w]) await see(b, 'PvP is now enabled');
  await at(w, P(w));
  assert.notDeepStrictEqual(P(w), P(q));
  for (const b of [w, q]) await has(b, 'apple,stick');
  await fight(w, q, `${w.username} won the Sumo event`);
  await at(q, q.home);
  await has(w, "Winner's diamond");
  await at(w, w.home);
  assert.doesNotMatch(server.log, /Exception/);
});

test('Sumo: a round player who quits loses the round, the other wins when alone', async () => {
  bots.forEach(b => server.cmd(`clear ${b.username}`));
  await poll(() => bots.every(b => !inv(b)), T, () => 'inventories not cleared');
  const [w, p, q] = await host('Sumo');
  p.quit();
  for (const b of [q, w]) await see(b, `${p.username} was eliminated from Sumo (2/20)`);
  await see(w, 'PvP in');
  q.quit();
  await see(w, `${w.username} won the Sumo event`);
  await has(w, "Winner's diamond");
  assert.doesNotMatch(server.log, /Exception/);
});
