'use strict';
// Hosting, joining, leaving, force starting and stopping a Sumo event (start_time 20, max_players 2).
const { test, before, after } = require('node:test');
const assert = require('node:assert');
const { startServer, poll, run, tp, setupArena } = require('./harness');

let server, admin, bob, carl, dave, c;
before(async () => {
  server = await startServer({ name: 'event', files: { 'plugins/UltraHost/config.yml':
    'HOST:\n  Games:\n    SUMO:\n      max_players: 2\n      start_time: 20\n' } });
  admin = await server.bot('Admin', { op: true });
  bob = await server.bot('Bob');
  carl = await server.bot('Carl');
  dave = await server.bot('Dave');
  c = await setupArena(server, admin, 'ring', 'Sumo', { steps: [[-3, 0, 'pos1'], [3, 0, 'pos2']] });
});
after(() => server && server.stop());

const said = async (re, line) => { const from = server.mark(); server.cmd(line); return server.waitFor(re, { from }); };
const off = (b, [x, y, z]) => Math.hypot(b.entity.position.x - x, b.entity.position.y - y, b.entity.position.z - z);
const near = (b, p) => poll(() => off(b, p) < 0.6, 10000, () => `${b.username} at ${b.entity.position}, not at ${p}`);
const place = async (b, dx) => {
  const p = [c[0] + dx, 4, c[2] + 12];
  await tp(server, b.username, ...p);
  await near(b, p);
  return p;
};
const start = () => said('Console is hosting a Sumo event', 'host start Sumo');
const stop = () => said('Console stopped the Sumo event', 'host stop');

test('hosting by command from the console and an op, countdown lines, refusals', async () => {
  await run(admin, '/host start', 'Usage: /host start <game>');
  await run(admin, '/host arena create park Parkour', 'Successfully created');
  await run(admin, '/host start Parkour', 'No arenas found');
  const from = bob.chatMark();
  await said('The ring arena has been selected for this game.', 'host start Sumo');
  await bob.waitForChat('Console is hosting a Sumo event', { from });
  await bob.waitForChat('Type /host join to join', { from });
  await run(admin, '/host start Sumo', 'An event is already active');
  await bob.waitForChat('Not enough players to start the Sumo event', { from, timeout: 40000 });
  const counts = bob.chatLog.slice(from).map(l => (l.match(/Sumo event starts in (\d+) seconds/) || [])[1]);
  assert.deepStrictEqual(counts.filter(Boolean), ['10', '5', '4', '3', '2']);
  const m = bob.chatMark();
  await run(admin, '/host start Sumo', 'The ring arena has been selected for this game.');
  await bob.waitForChat('Admin is hosting a Sumo event', { from: m });
  await stop();
});

test('join and leave move the player, the refusals, a quit leaves and the last one ends it', async () => {
  await run(bob, '/host join', 'There is no event right now');
  await start();
  const home = await place(bob, 0);
  let from = dave.chatMark();
  await run(bob, '/host join', 'Bob joined the Sumo event (1/2)');
  await dave.waitForChat('Bob joined the Sumo event (1/2)', { from });
  await near(bob, c);
  await run(bob, '/host join', 'You are already in the event');
  server.cmd('give Carl stone');
  await poll(() => carl.inventory.items().length, 10000, () => 'no stone');
  await run(carl, '/host join', 'You need an empty inventory to join');
  server.cmd('clear Carl');
  await poll(() => !carl.inventory.items().length, 10000, () => 'stone kept');
  server.cmd('replaceitem entity Carl slot.armor.head leather_helmet');
  await poll(() => carl.inventory.slots[5], 10000, () => 'no helmet');
  await run(carl, '/host join', 'You need an empty inventory to join');
  server.cmd('clear Carl');
  await poll(() => !carl.inventory.slots[5], 10000, () => 'helmet kept');
  await run(carl, '/host join', 'Carl joined the Sumo event (2/2)');
  await run(dave, '/host leave', 'You are not in an event');
  await run(dave, '/host join', 'The event is full');
  from = dave.chatMark();
  await run(bob, '/host leave', 'Bob left the Sumo event (1/2)');
  await dave.waitForChat('Bob left the Sumo event (1/2)', { from });
  await near(bob, home);
  from = server.mark();
  carl.quit();
  await server.waitFor('Carl left the Sumo event (0/2)', { from });
  await server.waitFor('Carl left the game', { from });
  carl = await server.bot('Carl');
  await run(bob, '/host join', 'There is no event right now');
});

test('force start starts the game at once, refused once started or at 10 s or less', async () => {
  await start();
  for (const b of [bob, carl]) await run(b, '/host join', `${b.username} joined`);
  const from = bob.chatMark();
  await run(admin, '/host forcestart', 'The Sumo event is starting now');
  await bob.waitForChat('PvP in', { from, timeout: 8000 });
  const xs = () => [bob, carl].map(b => b.entity.position.x).sort((a, b) => a - b);
  await poll(() => Math.abs(xs()[0] - c[0] + 3) < 0.6 && Math.abs(xs()[1] - c[0] - 3) < 0.6, 10000,
    () => `not at Pos1/Pos2: ${xs()}`);
  await bob.waitForChat('PvP is now enabled', { from });
  await run(dave, '/host join', 'The event has already started');
  await run(admin, '/host forcestart', "You can't use this now");
  await stop();
  const m = bob.chatMark();
  await start();
  await bob.waitForChat('starts in 10 seconds', { from: m });
  await said("You can't use this now", 'host forcestart');
  await stop();
});

test('a console stop puts every player back and ends the event', async () => {
  const log = server.mark();
  await start();
  const homes = [await place(bob, -2), await place(carl, 2)];
  for (const b of [bob, carl]) await run(b, '/host join', `${b.username} joined`);
  await near(carl, c);
  const from = carl.chatMark();
  await stop();
  await carl.waitForChat('Console stopped the Sumo event', { from });
  await near(bob, homes[0]);
  await near(carl, homes[1]);
  await run(bob, '/host join', 'There is no event right now');
  assert.doesNotMatch(server.log.slice(log), /Exception/);
});
