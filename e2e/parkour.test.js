'use strict';
const { test, before, after } = require('node:test');
const assert = require('node:assert');
const { Vec3 } = require('vec3');
const { startServer, poll, plain, run, tp, setupArena } = require('./harness');

let server, alice, bob;
before(async () => {
  server = await startServer({ name: 'parkour',
    files: { 'plugins/UltraHost/config.yml': 'HOST:\n  Games:\n    Parkour:\n      start_time: 4\n' } });
  alice = await server.bot('alice', { op: true });
  bob = await server.bot('bob');
});
after(() => server && server.stop());

// The iron plate is a checkpoint, a fall sends back to Pos or to the checkpoint, the gold plate wins
test('Parkour: checkpoint, falls back to Pos or to the checkpoint, the gold plate wins', async () => {
  const [x, y, z] = await setupArena(server, alice, 'pk', 'Parkour', { steps: [[0, -4, 'pos']] });
  const [bx, bz] = [x - 0.5, z - 0.5];
  for (const [dx, w] of [[3, 'heavy'], [-3, 'light']]) {
    const from = server.mark();
    server.cmd(`setblock ${bx + dx} ${y} ${bz} ${w}_weighted_pressure_plate`);
    await server.waitFor('Block placed', { from });
  }
  await tp(server, 'alice', x, 4, z + 9);
  const home = [alice, bob].map(b => b.entity.position.clone());
  const m = server.mark();
  server.cmd('host start Parkour');
  await server.waitFor('has been selected', { from: m });
  for (const b of [alice, bob]) await run(b, '/host join', `${b.username} joined the Parkour event`);
  const pos = new Vec3(x, y, z - 4);
  await poll(() => [alice, bob].every(b => b.entity.position.distanceTo(pos) < 0.1), 20000, () => 'not at Pos');
  const walk = async (b, dx, dz, yaw, done) => {
    await tp(server, b.username, x + dx, y, z + dz, `${yaw} 0`);
    let low = false;
    const fell = () => { low = low || b.entity.position.y < y - 1; };
    b.on('move', fell);
    b.setControlState('forward', true);
    await poll(() => (done ? done() : low && b.entity.position.y > y - 0.5), 30000, () => `${b.username} stuck`);
    b.setControlState('forward', false);
    b.off('move', fell);
  };
  const from = alice.chatMark();
  await walk(alice, 1, 0, -90, () => alice.chatLog.slice(from).includes('Checkpoint reached'));
  await walk(bob, -5, -4, 90);
  assert.ok(bob.entity.position.distanceTo(pos) < 1, `fall without checkpoint: ${bob.entity.position}, Pos ${pos}`);
  await walk(alice, 0, 5, 0);
  const cp = new Vec3(bx + 3, y, bz);
  assert.ok(alice.entity.position.distanceTo(cp) < 1, `fall after checkpoint: ${alice.entity.position}, checkpoint ${cp}`);
  await walk(bob, -1, 0, 90, () => bob.chatLog.some(l => l.includes('bob won the Parkour event')));
  await poll(() => [alice, bob].every((b, i) => b.entity.position.distanceTo(home[i]) < 1), 10000, () => 'not back home');
  await poll(() => bob.inventory.items().some(i => plain(i.customName) === "Winner's diamond"), 10000, () => 'no reward');
  assert.deepStrictEqual(alice.inventory.items(), []);
  assert.doesNotMatch(server.log, /Exception/);
});
