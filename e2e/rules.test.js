'use strict';
// Event chat and the rules for players waiting in a STARTING Sumo event.
const { test, before, after } = require('node:test');
const assert = require('node:assert');
const { Vec3 } = require('vec3');
const { startServer, sleep, poll, run, tp, setupArena } = require('./harness');

let server, admin, bob, alice, c;
const config = 'HOST:\n  General:\n    join_with_chat: true\n  Games:\n    SUMO:\n      start_time: 900\n';
const said = async (re, line) => { const from = server.mark(); server.cmd(line); return server.waitFor(re, { from }); };
const says = async (b, line) => { const from = b.chatMark(); b.chat(line); await sleep(1500); return b.chatLog.slice(from); };
before(async () => {
  server = await startServer({ name: 'rules', files: { 'plugins/UltraHost/config.yml': config } });
  admin = await server.bot('Admin', { op: true });
  c = await setupArena(server, admin, 'sumo', 'Sumo', { radius: 4, steps: [[-2, 0, 'pos1'], [2, 0, 'pos2']] });
  await tp(server, 'Admin', c[0] + 3, c[1], c[2] + 3);
  bob = await server.bot('Bob');
  alice = await server.bot('Alice');
  await said('The sumo arena has been selected', 'host start Sumo');
});
after(() => server && server.stop());

test('join_with_chat puts joiners in event chat, /host chat toggles it', async () => {
  const from = bob.chatMark();
  await run(bob, '/host join', 'Bob joined the Sumo event (1/20)');
  await bob.waitForChat('Use /host chat to toggle the event chat', { from });
  await run(alice, '/host join', 'Alice joined the Sumo event (2/20)');
  let a = alice.chatMark(), m = admin.chatMark();
  bob.chat('hi there');
  await alice.waitForChat(/^\[Sumo\] Bob: hi there$/, { from: a });
  await sleep(1500);
  assert.ok(!admin.chatLog.slice(m).some(l => l.includes('hi there')), 'an outsider got the event chat');
  await run(bob, '/host join', 'You are already in the event');
  await run(bob, '/host chat', /Event chat disabled$/);
  [a, m] = [alice.chatMark(), admin.chatMark()];
  bob.chat('plain words');
  await admin.waitForChat(/^<Bob> plain words$/, { from: m });
  await alice.waitForChat(/^<Bob> plain words$/, { from: a });
  await run(bob, '/host chat', /Event chat enabled$/);
});

test('no commands, building, hunger, PvP or fall damage for a waiting event player', async () => {
  for (const cmd of ['/help', '/me waves']) {
    const lines = await says(bob, cmd);
    assert.ok(lines.some(l => l.endsWith("You can't use this command in an event")), `${cmd}: ${lines}`);
    assert.ok(!lines.some(l => l.includes('waves')), `${cmd} ran: ${lines}`);
  }
  await run(bob, '/host foo', '/host join - Join the current event');

  const [x, y, z] = c.map(Math.floor);
  await said('Block placed', `setblock ${x + 1} ${y} ${z} glass`);
  await poll(() => bob.blockAt(new Vec3(x + 1, y, z)).name === 'glass', 10000, () => 'no glass seen');
  let from = bob.chatMark();
  await bob.dig(bob.blockAt(new Vec3(x + 1, y, z))).catch(() => {});
  await bob.waitForChat("You can't break blocks in an event", { from });
  await said('Successfully found the block', `testforblock ${x + 1} ${y} ${z} glass`);

  server.cmd('give Bob stone 1');
  const stone = await poll(() => bob.inventory.items().find(i => i.name === 'stone'), 10000, () => 'no stone');
  await bob.equip(stone, 'hand');
  from = bob.chatMark();
  await bob.placeBlock(bob.blockAt(new Vec3(x - 1, y - 1, z)), new Vec3(0, 1, 0)).catch(() => {});
  await bob.waitForChat("You can't place blocks in an event", { from });
  await said('Successfully found the block', `testforblock ${x - 1} ${y} ${z} air`);

  await said(/Given Hunger .* to Bob/, 'effect Bob hunger 30 100');
  await sleep(4000);
  assert.strictEqual(bob.food, 20, 'hunger dropped in the event');
  server.cmd('effect Bob clear');

  from = alice.chatMark();
  alice.attack(alice.entities[bob.entity.id]);
  await alice.waitForChat('PvP is disabled while the event starts', { from });
  await sleep(1000);
  assert.strictEqual(bob.health, 20, 'PvP damaged a waiting player');

  await tp(server, 'Bob', c[0], y + 15, c[2]);
  await poll(() => bob.entity.position.y > y + 10, 10000, () => 'not teleported up');
  await poll(() => bob.entity.position.y < y + 0.5, 15000, () => 'Bob did not land');
  await sleep(1500);
  assert.strictEqual(bob.health, 20, 'fall damage in the event');
});

test('waiting players who quit leave the event; the last one ends it', async () => {
  let from = server.mark();
  const a = alice.chatMark();
  bob.quit();
  await server.waitFor('Bob left the Sumo event (1/20)', { from });
  await alice.waitForChat('Bob left the Sumo event (1/20)', { from: a });
  await run(alice, '/host join', 'You are already in the event');
  from = server.mark();
  alice.quit();
  await server.waitFor('Alice left the Sumo event (0/20)', { from });
  await server.waitFor('Alice left the game', { from });
  await said('The sumo arena has been selected', 'host start Sumo');
  assert.doesNotMatch(server.log.slice(from), /Exception/);
});
