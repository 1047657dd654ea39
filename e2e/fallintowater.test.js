'use strict';
const { test, before, after } = require('node:test');
const assert = require('node:assert');
const { Vec3 } = require('vec3');
const { startServer, poll, plain, run, tp, setupArena } = require('./harness');

let server, alice, bob, carol;
before(async () => {
  server = await startServer({ name: 'fallintowater', files: { 'plugins/UltraHost/config.yml':
    'HOST:\n  Games:\n    FallIntoWater:\n      start_time: 4\n      round_time: 5\n' } });
  alice = await server.bot('alice', { op: true });
  bob = await server.bot('bob');
  carol = await server.bot('carol');
});
after(() => server && server.stop());

// The platform opens after round_time, who lands in water survives, who lands on ground is out, the last one wins
test('FallIntoWater: rounds, water saves, ground eliminates, the last one wins and the water comes back', async () => {
  const [x, y, z] = await setupArena(server, alice, 'fiw', 'FallIntoWater', { radius: 3, steps: [[0, 0, 'pos']] });
  const [bx, bz] = [x - 0.5, z - 0.5];
  for (const f of [`${bx - 4} 23 ${bz - 4} ${bx} 25 ${bz + 4} stone`, `${bx - 3} 24 ${bz - 3} ${bx - 1} 25 ${bz + 3} water`,
    `${bx + 1} 15 ${bz - 3} ${bx + 3} 15 ${bz + 3} stone`]) {
    const from = server.mark();
    server.cmd(`fill ${f}`);
    await server.waitFor('blocks filled', { from });
  }
  alice.chat('/host arena configure FallIntoWater fiw area');
  await alice.equip(await poll(() => alice.inventory.items().find(i => i.name === 'golden_axe'), 10000, () => 'no axe'));
  const from = alice.chatMark();
  const digging = alice.dig(alice.blockAt(new Vec3(bx - 3, y - 1, bz - 3))).catch(() => {});
  await alice.waitForChat('Area.1 has been set in arena fiw', { from });
  alice.stopDigging();
  await digging;
  await alice.activateBlock(alice.blockAt(new Vec3(bx + 3, y - 1, bz + 3)));
  await alice.waitForChat('Area.2 has been set in arena fiw', { from });
  server.cmd('clear alice');
  await tp(server, 'alice', x + 3, 16, z + 3);
  await run(alice, '/host arena setlocation fiw down', 'Corner 2');
  await run(alice, '/host arena save fiw', 'has been saved');
  await tp(server, 'alice', x, 4, z + 9);
  await poll(() => !alice.inventory.items().length, 10000, () => 'axe kept');

  const bots = [alice, bob, carol];
  const home = bots.map(b => b.entity.position.clone());
  const t = {};
  alice.on('message', msg => { const n = /opens in (\d+)/.exec(msg); if (n) t[n[1]] = t[n[1]] || Date.now(); });
  const m = server.mark();
  server.cmd('host start FallIntoWater');
  await server.waitFor('has been selected', { from: m });
  for (const b of bots) await run(b, '/host join', `${b.username} joined the Fall Into Water event`);
  let mark = 0;
  const round = async (spots) => {
    await alice.waitForChat('The platform opens in 5 seconds', { from: mark, timeout: 30000 });
    mark = alice.chatMark();
    await poll(() => spots.every(([b]) => b.entity.position.distanceTo(new Vec3(x, y, z)) < 0.5)
      && alice.blockAt(new Vec3(bx, y - 1, bz)).name === 'bedrock', 10000, () => 'not on the platform at Pos');
    for (const [b, dx, dz] of spots) await tp(server, b.username, x + dx, y, z + dz);
  };
  const at = (b, i) => poll(() => b.entity.position.distanceTo(home[i]) < 1, 20000, () => `${b.username} not home`);
  const col = dz => [24, 25].map(h => alice.blockAt(new Vec3(bx - 2, h, bz + dz)).name).join();
  await round([[alice, -2, -2], [carol, -2, 2], [bob, 2, 0]]);
  await at(bob, 1);
  for (const dz of [-2, 2]) await poll(() => col(dz).includes('bedrock'), 10000, () => `no bedrock at ${dz}: ${col(dz)}`);
  await round([[alice, -2, 0], [carol, 2, 2]]);
  await alice.waitForChat('alice won the Fall Into Water event', { from: mark });
  await Promise.all(bots.map(at));
  await poll(() => alice.inventory.items().some(i => plain(i.customName) === "Winner's diamond"), 10000, () => 'no reward');
  for (const dz of [-2, 0, 2]) {
    await poll(() => col(dz) === 'water,water', 10000, () => `the water at ${dz} did not come back: ${col(dz)}`);
  }
  assert.ok(t[4] - t[5] > 500, 'the countdown went from 5 to 4 in less than a second');
  assert.doesNotMatch(server.log, /Exception/);
});

// The last two die in the same tick: no one wins, the event ends and both are sent back
test('FallIntoWater: the last two die in the same tick: the event ends with no winner', async () => {
  server.cmd('clear alice');
  await poll(() => !alice.inventory.items().length, 10000, () => 'reward kept');
  const home = [alice, bob].map(b => b.entity.position.clone());
  const m = server.mark();
  server.cmd('host start FallIntoWater');
  await server.waitFor('has been selected', { from: m });
  const from = alice.chatMark();
  for (const b of [alice, bob]) await run(b, '/host join', `${b.username} joined the Fall Into Water event`);
  await alice.waitForChat('The platform opens in 5 seconds', { from, timeout: 30000 });
  server.cmd('effect alice 7 1 5\neffect bob 7 1 5');
  await poll(() => [alice, bob].every((b, i) => b.entity.position.distanceTo(home[i]) < 1), 10000, () => 'not back home');
  await run(bob, '/host join', 'There is no event right now');
  assert.doesNotMatch(server.log, /Exception/);
});
