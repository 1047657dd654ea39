'use strict';
const { test, before, after } = require('node:test');
const assert = require('node:assert');
const { startServer, sleep, poll, plain, run, tp, setupArena } = require('./harness');

let server, alice, bob;
before(async () => {
  server = await startServer({ name: 'oitc', files: { 'plugins/UltraHost/config.yml': 'HOST:\n  Games:\n    OITC:\n'
    + '      start_time: 4\n      announce_points: 2\n      points:\n        bow: 2\n        sword: 1\n        win: 3\n' } });
  alice = await server.bot('alice', { op: true });
  bob = await server.bot('bob');
});
after(() => server && server.stop());

// Bow and sword kills score their points, the victim respawns with the kit, points are announced, points.win wins
test('OITC: kills score, respawn with the kit, announcements, the first to points.win wins', async () => {
  const [x, y, z] = await setupArena(server, alice, 'oitc', 'OITC',
    { steps: [[0, 0, 'kit'], [-2, 0, 'addpos'], [2, 0, 'addpos']], kit: ['stone_sword', 'bow', 'arrow'] });
  await tp(server, 'alice', x, 4, z + 9);
  const home = [alice, bob].map(b => b.entity.position.clone());
  const m = server.mark();
  server.cmd('host start OITC');
  await server.waitFor('has been selected', { from: m });
  for (const b of [alice, bob]) await run(b, '/host join', `${b.username} joined the OITC event`);
  const kit = b => b.inventory.items().map(i => `${i.name}:${i.count}@${i.slot}`).join();
  await poll(() => [alice, bob].every(b => b.inventory.items().length === 3), 20000, () => 'no kit');
  const KIT = 'stone_sword:1@36,bow:1@37,arrow:1@38';
  assert.strictEqual(kit(bob), KIT);
  const at = (b, dx, yaw, dz = 0) => tp(server, b.username, x + dx, y, z + dz, `${yaw} 0`);
  const shoot = async (pts) => {
    const from = alice.chatMark();
    await at(alice, -2, -90);
    await at(bob, 2, 90);
    alice.setQuickBarSlot(1);
    alice.activateItem();
    await sleep(1200);
    alice.deactivateItem();
    await alice.waitForChat(`+2 (${pts} points)`, { from });
    return from;
  };
  const from = await shoot(2);
  await poll(() => alice.inventory.slots[17]?.name === 'arrow', 10000, () => 'no arrow back after the kill');
  await alice.waitForChat('#1 alice - 2', { from });
  await alice.waitForChat('#2 bob - 0', { from });

  let sent;
  alice.on('forcedMove', () => { sent = alice.entity.position.clone(); });
  const mark = bob.chatMark();
  let hurt = false;
  for (let i = 0; i < 15 && !bob.chatLog.slice(mark).includes('+1 (1 points)'); i++) {
    await at(bob, -1, -90, 3);
    await at(alice, 1, 90, 3);
    hurt = hurt || alice.health < 20;
    bob.attack(bob.entities[alice.entity.id]);
    await sleep(800);
  }
  await bob.waitForChat('+1 (1 points)', { from: mark });
  await alice.waitForChat('-1 (1 points)', { from: mark });
  assert.ok(hurt, 'a non-lethal hit did no damage');
  await poll(() => alice.health === 20 && kit(alice) === KIT && sent.z === z && Math.abs(sent.x - x) === 2, 10000,
    () => `victim not healed/re-kitted/sent to a spawn point: ${alice.health} ${kit(alice)} ${sent}`);

  await shoot(3);
  const won = alice.chatMark();
  await alice.waitForChat('alice won the OITC event', { from });
  await poll(() => [alice, bob].every((b, i) => b.entity.position.distanceTo(home[i]) < 1), 10000, () => 'not back home');
  await poll(() => alice.inventory.items().some(i => plain(i.customName) === "Winner's diamond"), 10000, () => 'no reward');
  assert.deepStrictEqual(bob.inventory.items(), []);
  await sleep(2500);
  assert.ok(!alice.chatLog.slice(won).some(l => l.startsWith('#1')), 'points still announced after the end');
  assert.ok(!alice.chatLog.some(l => l.startsWith('#3')), '#3 announced with 2 players');
  assert.ok(!bob.chatLog.some(l => /^-\d/.test(l)), 'a victim with 0 points was told he lost some');
  assert.doesNotMatch(server.log, /Exception/);
});

// The last two die in the same tick: no one wins, the event ends and both are sent back
test('OITC: the last two die in the same tick: the event ends with no winner', async () => {
  server.cmd('clear alice');
  await poll(() => !alice.inventory.items().length, 10000, () => 'reward kept');
  const home = [alice, bob].map(b => b.entity.position.clone());
  const m = server.mark();
  server.cmd('host start OITC');
  await server.waitFor('has been selected', { from: m });
  for (const b of [alice, bob]) await run(b, '/host join', `${b.username} joined the OITC event`);
  await poll(() => [alice, bob].every(b => b.inventory.items().length === 3), 20000, () => 'no kit');
  server.cmd('effect alice 7 1 5\neffect bob 7 1 5');
  await poll(() => [alice, bob].every((b, i) => b.entity.position.distanceTo(home[i]) < 1), 10000, () => 'not back home');
  await run(bob, '/host join', 'There is no event right now');
  assert.doesNotMatch(server.log, /Exception/);
});
