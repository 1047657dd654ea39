'use strict';
// With join_with_items on and broadcast_type GAME: an op's stop and a failed start give back the saved
// items and place, and only the event's players hear its lines.
const { test, before, after } = require('node:test');
const assert = require('node:assert');
const { startServer, poll, run, tp, setupArena } = require('./harness');

let server, admin, bob, c;
before(async () => {
  server = await startServer({ name: 'event-items', files: { 'plugins/UltraHost/config.yml':
    'HOST:\n  General:\n    join_with_items: true\n    broadcast_type: GAME\n  Games:\n    SUMO:\n      start_time: 10\n' } });
  admin = await server.bot('Admin', { op: true });
  bob = await server.bot('Bob');
  c = await setupArena(server, admin, 'ring', 'Sumo', { steps: [[-3, 0, 'pos1'], [3, 0, 'pos2']] });
});
after(() => server && server.stop());

const inv = () => bob.inventory.items().map(i => `${i.name}x${i.count}`).sort().join();
const near = p => poll(() => Math.hypot(...p.map((v, i) => bob.entity.position.toArray()[i] - v)) < 0.6, 10000,
  () => `Bob at ${bob.entity.position}, not at ${p}`);
const back = async (home, from) => {
  await near(home);
  await poll(() => inv() === 'diamondx3,iron_swordx1', 10000, () => `items not back: ${inv()}`);
  await run(bob, '/host join', 'There is no event right now');
  await run(admin, '/host join', 'There is no event right now');
  const heard = admin.chatLog.slice(from).filter(l => /joined the|starts in|stopped the/.test(l));
  assert.deepStrictEqual(heard, [], 'a player outside the event heard its lines');
};
async function join(dx) {
  const home = [c[0] + dx, 4, c[2] + 12];
  await tp(server, 'Bob', ...home);
  await near(home);
  server.cmd('clear Bob');
  server.cmd('give Bob diamond 3');
  server.cmd('give Bob iron_sword');
  await poll(() => inv() === 'diamondx3,iron_swordx1', 10000, () => `items not given: ${inv()}`);
  const from = server.mark();
  server.cmd('host start Sumo');
  await server.waitFor('Console is hosting a Sumo event', { from });
  await run(bob, '/host join', 'Bob joined the Sumo event (1/20)');
  await near(c);
  await poll(() => !inv(), 10000, () => `inventory not saved away: ${inv()}`);
  return home;
}

test('an op stops the event: the player gets back the items and place saved at join', async () => {
  const from = admin.chatMark();
  const home = await join(-2);
  const m = bob.chatMark();
  admin.chat('/host stop');
  await bob.waitForChat('Admin stopped the Sumo event', { from: m });
  await back(home, from);
});

test('too few players when the countdown ends: the event fails and gives everything back', async () => {
  const from = admin.chatMark();
  const home = await join(2);
  const m = bob.chatMark();
  await bob.waitForChat('Not enough players to start the Sumo event', { from: m, timeout: 30000 });
  await bob.waitForChat('The Sumo event starts in 2 seconds', { from: m });
  await back(home, from);
  assert.doesNotMatch(server.log, /Exception/);
});
