'use strict';
// FFA with a kit, no damage in the PvP time; the dead are out with their own things back, the last one wins.
const { test, before, after } = require('node:test');
const assert = require('node:assert');
const { startServer, sleep, poll, run, tp, setupArena, at, inv, has, fight } = require('./harness');

const T = 40000;
let server, bots, cx, y, cz;
const see = (b, re) => b.waitForChat(re, { from: b.m, timeout: T });

before(async () => {
  server = await startServer({ name: 'ffa', files: { 'plugins/UltraHost/config.yml':
    'HOST:\n  General:\n    join_with_items: true\n  Games:\n    FFA:\n      pvp_time: 6\n' } });
  bots = [];
  for (const n of 'ABC') bots.push(await server.bot(n, { op: n === 'A' }));
  [cx, y, cz] = await setupArena(server, bots[0], 'f1', 'FFA', { steps: [[0, 0, 'kit'], [0, 3, 'pos']], kit: ['diamond_sword'] });
  server.cmd(`fill ${cx + 1.5} ${y} ${cz - 1} ${cx + 1.5} ${y + 1} ${cz + 1} stone`);
  await tp(server, 'A', cx, 4, cz);
  for (const b of bots) server.cmd(`give ${b.username} apple`);
});
after(() => server && server.stop());

test('FFA: the kit at Pos, no damage in the PvP time, the two who die are out, the last one wins', async () => {
  const [a, b, c] = bots;
  const from = server.mark();
  server.cmd('host start FFA');
  await server.waitFor('is hosting a FFA event', { from });
  for (const p of bots) {
    await has(p, 'apple');
    p.home = await poll(() => p.entity.position.y < 5 && p.entity.position.toArray(), T, () => 'not on the ground');
    await run(p, '/host join', `${p.username} joined the FFA event`);
    p.m = p.chatMark();
  }
  server.cmd('host forcestart');
  for (const p of bots) {
    await see(p, 'PvP in 6 seconds');
    await at(p, [cx, y, cz + 3]);
    await has(p, 'diamond_sword');
  }
  await tp(server, 'A', cx - 1, y, cz, '-90 0');
  await tp(server, 'B', cx + 1, y, cz, '90 0');
  a.attack(a.entities[b.entity.id]);
  await sleep(1500);
  assert.ok(!a.chatLog.slice(a.m).some(l => /PvP is now/.test(l)), 'PvP time ended too soon');
  assert.strictEqual(b.health, 20);
  await see(a, 'PvP is now enabled');
  await fight(a, b, 'B was eliminated from FFA (2/20)');
  await see(c, 'B was eliminated from FFA (2/20)');
  await at(b, b.home);
  await has(b, 'apple');
  assert.strictEqual(b.health, 20);
  await tp(server, 'C', cx + 1, y, cz, '90 0');
  await fight(a, c, 'A won the FFA event');
  await at(c, c.home);
  await has(c, 'apple');
  await has(a, "Winner's diamond,apple");
  await at(a, a.home);
  assert.doesNotMatch(server.log, /Exception/);
});

test('FFA: the last two die in the same tick: no winner, the event ends and both get their things back', async () => {
  const [, b, c] = bots;
  const from = server.mark();
  server.cmd('host start FFA');
  await server.waitFor('is hosting a FFA event', { from });
  for (const p of [b, c]) await run(p, '/host join', `${p.username} joined the FFA event`);
  server.cmd('host forcestart');
  for (const p of [b, c]) await has(p, 'diamond_sword');
  server.cmd('effect B 7 1 5\neffect C 7 1 5');
  for (const p of [b, c]) {
    await at(p, p.home);
    await has(p, 'apple');
  }
  await run(b, '/host join', 'There is no event right now');
  assert.doesNotMatch(server.log, /Exception/);
});
