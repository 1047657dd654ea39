'use strict';
// /host's own rules, and an op admin sets up one arena per game (and a FallIntoWater area with the
// axe), saves them to arenas.yml; after a restart they load and the FFA kit fills a player's inventory.
const { test, after } = require('node:test');
const assert = require('node:assert');
const fs = require('fs');
const path = require('path');
const { startServer, poll, plain, run, tp } = require('./harness');

const A = 'plugins/UltraHost/arenas.yml';
// The shipped config.yml, with FFA starting with 1 player after 3 s
const config = fs.readFileSync(path.join(__dirname, '../src/main/resources/config.yml'), 'utf8')
  .replace(/(FFA:[^]*?min_players: )2([^]*?start_time: )60/, '$11$23');
const GAMES = [['Sumo', 'kit pos1 pos2'], ['FFA', 'kit pos'], ['1v1', 'kit pos1 pos2'],
  ['OITC', 'kit addpos addpos removepos'], ['Parkour', 'pos'], ['FallIntoWater', 'pos']];
const SAY = { kit: 'Kit has been set', pos1: 'Position 1 has been set', pos2: 'Position 2 has been set',
  pos: 'osition has been set', addpos: 'Your position has added', removepos: 'Last position has been removed' };
const at = (x, z) => `world;${x};4.0;${z};`; // a serialized location on the flat world's ground (y 4)
const starts = (s, p, m) => assert.ok(String(s).startsWith(p), `${m}: ${s} does not start with ${p}`);
let server, admin;
after(() => server && server.stop());

async function said(re, fn) {
  const from = server.mark();
  fn();
  return server.waitFor(re, { from });
}

test("/host's rules: argument lists, console-only and op-only arguments", async () => {
  server = await startServer({ name: 'arena', files: { 'plugins/UltraHost/config.yml': config } });
  admin = await server.bot('Admin', { op: true });
  const steve = await server.bot('Steve');
  const d = server.yaml('plugins/UltraHost/lang.yml').COMMANDS_DESCRIPTION;
  const lists = [['/host foo', '/host', 'start join leave stop forcestart chat settings arena', k => k],
    ['/host arena', '/host arena', 'create configure save setlocation setprespawn setspawn setspectatorspawn',
      k => ({ setlocation: 'arena_area' }[k] || `arena_${k.replace(/^set/, '')}`)]];
  for (const [cmd, label, names, key] of lists) {
    const from = admin.chatMark();
    admin.chat(cmd);
    for (const n of names.split(' ')) {
      assert.ok(d[key(n)], key(n));
      await admin.waitForChat(`${label} ${n} - ${d[key(n)]}`, { from });
    }
  }
  await said('Only players can use this', () => server.cmd('host join'));
  await run(steve, '/host arena create x Sumo', "You don't have permission to do this");
  await run(steve, '/host start Sumo', "You don't have permission to do this");
  assert.ok(!server.yaml(A).Arenas.x, 'a non-op created an arena');
});

test('an admin creates, configures and saves one arena per game', async () => {
  await run(admin, '/host arena create bad X', 'Game X is invalid');
  await tp(server, 'Admin', 0.5, 4, 0.5);
  await run(admin, '/host arena setspawn', 'The spawn has been set in your location');
  starts(server.yaml(A).Arenas.spawn, at(0.5, 0.5), 'spawn');
  const want = {};
  for (const [i, [game, args]] of GAMES.entries()) {
    const name = game.toLowerCase();
    const x = i * 10 - 25.5;
    const to = z => tp(server, 'Admin', x, 4, z);
    await run(admin, `/host arena create ${name} ${game}`, `Successfully created ${name} arena`);
    if (!i) await run(admin, `/host arena create ${name} ${game}`, `Arena ${name} already exist`);
    await to(10.5);
    await run(admin, `/host arena setprespawn ${name}`, `PreSpawn for arena ${name} has been set`);
    if (game !== 'Parkour') {
      await run(admin, `/host arena setspectatorspawn ${name}`, `Spectator spawn for arena ${name} has been set`);
    }
    await tp(server, 'Admin', x - 3, 4, 7.5);
    await run(admin, `/host arena setlocation ${name} up`, 'Corner 1 has been set');
    await tp(server, 'Admin', x + 3, 4, 13.5);
    await run(admin, `/host arena setlocation ${name} down`, 'Corner 2 has been set');
    const locs = {};
    for (const [j, arg] of args.split(' ').entries()) {
      if (arg === 'kit') {
        server.cmd('give Admin diamond_sword');
        await poll(() => admin.inventory.items().length, 10000, () => 'no sword given');
      }
      await to(11.5 + j);
      await run(admin, `/host arena configure ${game} ${name} ${arg}`, new RegExp(`${SAY[arg]} in arena ${name}$`));
      if (arg === 'kit') server.cmd('clear Admin');
      else if (arg === 'addpos') locs[Object.keys(locs).length] = 11.5 + j;
      else if (arg === 'removepos') delete locs[Object.keys(locs).length - 1];
      else locs[{ pos: 'Pos', pos1: 'Pos1', pos2: 'Pos2' }[arg]] = 11.5 + j;
    }
    await run(admin, `/host arena save ${name}`, `Arena ${name} has been saved`);
    const a = server.yaml(A).Arenas[name];
    if (game === 'Parkour') {
      // Without a spectator spawn nothing more is saved and the arena hosts no game
      assert.deepStrictEqual(a, { game });
      await run(admin, '/host start Parkour', 'No arenas found');
      continue;
    }
    assert.strictEqual(a.game, game);
    starts(a.preSpawn, at(x, 10.5), `${name} preSpawn`);
    starts(a.topLocation, at(x - 3, 7.5), `${name} topLocation`);
    starts(a.bottomLocation, at(x + 3, 13.5), `${name} bottomLocation`);
    starts(a.spectatorSpawn, at(x, 10.5), `${name} spectatorSpawn`);
    const saved = a.locations.map(l => l.split(';'));
    assert.deepStrictEqual(Object.fromEntries(saved.map(p => [p[0], +p[4]])), locs, `${name} locations`);
    saved.forEach(p => assert.deepStrictEqual(p.slice(1, 4), ['world', String(x), '4.0'], `${name} ${p[0]}`));
    const kit = args.includes('kit') ? [{ Sumo: 'SUMO', OITC: 'OITC' }[game] || 'KIT'] : [];
    assert.deepStrictEqual(a.kits.map(k => k.split(';')[0]), kit, `${name} kits`);
    want[name] = a;
  }
  await run(admin, '/host arena configure FFA sumo pos', 'does not belong to this game');
  await run(admin, '/host arena configure Sumo nope pos1', 'Invalid arena name');
  await poll(() => !admin.inventory.items().length, 10000, () => 'admin inventory not cleared');
});

test('the FallIntoWater area axe sets Area.1 by left click and Area.2 by right click', async () => {
  await tp(server, 'Admin', 26.5, 4, 10.5);
  admin.chat('/host arena configure FallIntoWater fallintowater area');
  const axe = await poll(() => admin.inventory.items().find(i => i.name === 'golden_axe'), 10000, () => 'no axe');
  assert.strictEqual(plain(axe.customName), 'FallIntoWater Area');
  await admin.equip(axe, 'hand');
  const b1 = admin.blockAt(admin.entity.position.offset(2, -1, 0));
  const b2 = admin.blockAt(admin.entity.position.offset(-1, -1, 2));
  const from = admin.chatMark();
  const digging = admin.dig(b1).catch(() => {});
  await admin.waitForChat('Area.1 has been set in arena fallintowater', { from });
  admin.stopDigging();
  await digging;
  await admin.activateBlock(b2);
  await admin.waitForChat('Area.2 has been set in arena fallintowater', { from });
  const { x, y, z } = b1.position;
  await said('Successfully found the block', () => server.cmd(`testforblock ${x} ${y} ${z} grass`));
  await run(admin, '/host arena save fallintowater', 'Arena fallintowater has been saved');
  const locs = server.yaml(A).Arenas.fallintowater.locations;
  for (const [k, b] of [['Area.1', b1], ['Area.2', b2]]) {
    const p = b.position;
    assert.ok(locs.includes(`${k};world;${p.x}.0;${p.y}.0;${p.z}.0;0.0;0.0`), `${k} of ${b.position}: ${locs}`);
  }
  assert.ok(locs.some(l => l.startsWith('Pos;')), 'Pos kept');
});

test('after a restart the arenas load, the FFA kit fills the inventory and stop gives it back', async () => {
  const saved = server.yaml(A).Arenas.fallintowater.locations;
  server = await server.restart();
  await server.waitFor('The parkour arena is misconfigured');
  await server.waitFor('Successfully loaded 5 arenas');
  assert.doesNotMatch(server.log, /The (sumo|ffa|1v1|oitc|fallintowater) arena is misconfigured/);
  // Saving from the console writes the arena as it was loaded: the area is still there
  await said('Arena fallintowater has been saved', () => server.cmd('host arena save fallintowater'));
  assert.deepStrictEqual(server.yaml(A).Arenas.fallintowater.locations.sort(), saved.sort());

  const steve = await server.bot('Steve');
  await said('The ffa arena has been selected', () => server.cmd('host start FFA'));
  await run(steve, '/host join', 'Steve joined the FFA event');
  await poll(() => steve.inventory.items().some(i => i.name === 'diamond_sword'), 20000,
    () => `no kit: ${steve.inventory.items().map(i => i.name)}`);
  await said('Console stopped the FFA event', () => server.cmd('host stop'));
  await poll(() => !steve.inventory.items().length, 10000, () => 'inventory not given back');
  assert.doesNotMatch(server.log, /Exception/);
});
