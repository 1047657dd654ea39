'use strict';
// 1v1 rounds with the kit at Pos1/Pos2 while the third waits untouchable; the loser is out, the last one wins.
const { test, before, after } = require('node:test');
const assert = require('node:assert');
const { startServer, sleep, poll, run, tp, setupArena, at, inv, has, fight } = require('./harness');

const T = 40000;
let server, bots, cx, y, cz;
const see = (b, re) => b.waitForChat(re, { from: b.m, timeout: T });
const P = b => [b.entity.position.x > cx ? cx + 1 : cx - 1, y, cz + 3];
const hit = (a, v) => a.attack(a.entities[v.entity.id]);

before(async () => {
  server = await startServer({ name: 'v1s1', files: { 'plugins/UltraHost/config.yml': 'HOST:\n  Games:\n    1v1:\n      pvp_time: 5\n' } });
  bots = [];
  for (const n of 'ABC') bots.push(await server.bot(n, { op: n === 'A' }));
  [cx, y, cz] = await setupArena(server, bots[0], 'v1', '1v1', { steps: [[0, 0, 'kit'], [-1, 3, 'pos1'], [1, 3, 'pos2']], kit: ['diamond_sword', 'apple 2'] });
  for (const s of [-2.5, 1.5]) server.cmd(`fill ${cx + s} ${y} ${cz + 2} ${cx + s} ${y + 1} ${cz + 4} stone`);
  await tp(server, 'A', cx, 4, cz);
});
after(() => server && server.stop());

test('1v1: two fight with the kit while the third waits untouchable, the survivor meets the third, the last wins', async () => {
  const from = server.mark();
  server.cmd('host start 1v1');
  await server.waitFor('is hosting a 1v1 event', { from });
  for (const b of bots) {
    b.home = await poll(() => b.entity.position.y < 5 && b.entity.position.toArray(), T, () => 'not on the ground');
    await run(b, '/host join', `${b.username} joined the 1v1 event`);
    b.m = b.chatMark();
  }
  server.cmd('host forcestart');
  const w = await poll(() => bots.find(b => b.chatLog.slice(b.m).some(l => /Next round/.test(l))), T, () => 'no round');
  const [p, q] = bots.filter(b => b !== w);
  const [, n1, n2] = await see(w, /Next round: (\w+) vs (\w+)/);
  assert.deepStrictEqual([n1, n2].sort(), [p.username, q.username]);
  await see(p, 'PvP in 5 seconds');
  hit(p, q);
  await at(w, [cx, y, cz]);
  await has(w, '');
  for (const b of [p, q]) {
    await at(b, P(b));
    await has(b, 'apple,diamond_sword');
  }
  assert.notDeepStrictEqual(P(p), P(q));
  for (const b of [p, q]) await see(b, 'PvP is now enabled');
  hit(w, p);
  hit(p, w);
  await sleep(800);
  assert.deepStrictEqual(bots.map(b => b.health), [20, 20, 20]);
  await fight(p, q, `${q.username} was eliminated from 1v1 (2/20)`);
  await see(w, `${q.username} was eliminated from 1v1 (2/20)`);
  await at(q, q.home);
  await has(q, '');
  await see(w, 'PvP in 5 seconds');
  await at(w, P(w));
  assert.notDeepStrictEqual(P(w), P(p));
  for (const b of [p, w]) await has(b, 'apple,diamond_sword');
  await see(w, 'PvP is now enabled');
  await fight(w, p, `${w.username} won the 1v1 event`);
  await at(p, p.home);
  await has(p, '');
  await has(w, "Winner's diamond");
  await at(w, w.home);
  assert.doesNotMatch(server.log, /Exception/);
});
