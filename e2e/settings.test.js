'use strict';
// /host settings writes config.yml, inventories.yml and rewards.yml; the rewards set there are handed out.
const { test, before, after } = require('node:test');
const assert = require('node:assert');
const { startServer, poll, run, tp, setupArena } = require('./harness');

let server, admin, steve, C;
const click = (s, b = 0) => admin.clickWindow(s, b, 0).catch(() => {});
const slot = async re => (await poll(() => admin.findSlot(re) + 1, 10000, () => `no ${re} in '${admin.windowTitle()}'`)) - 1;
const pick = async (title, re) => { await admin.waitForWindow(title); await click(await slot(re)); };
const H = (f, p = '') => p.split('.').filter(Boolean).reduce((o, k) => o[k], server.yaml(`plugins/UltraHost/${f}.yml`).HOST);
const saved = (f, p, v) => poll(() => { try { return H(f, p) === v; } catch { return false; } }, 10000, () => `${p} ${v} not saved`);
const back = () => { admin.closeWindow(admin.currentWindow); return admin.waitForWindow('Select settings type'); };
const open = async (game, type) => { admin.chat('/host settings'); await pick('Select to configure', game); await pick('Select settings type', type); };
async function put(item, n, to) {
  const w = admin.currentWindow, from = server.mark();
  server.cmd(`give Admin ${item} ${n}`);
  await server.waitFor('Given', { from });
  await click(await poll(() => w.slots.findIndex((it, i) => i >= w.inventoryStart && it && it.name === item) + 1, 10000, () => 'not given') - 1);
  await click(to);
}

// The op admin has the first custom cooldown (0 minutes), not the last: hosting twice in a row works
before(async () => {
  server = await startServer({ name: 'settings', files: { 'plugins/UltraHost/config.yml': 'HOST:\n  CUSTOM_COOLDOWNS:\n'
    + '    - ultrahost.cooldown.staff.0\n    - ultrahost.cooldown.vip.5\n  Games:\n    Parkour:\n      min_players: 1\n      start_time: 5\n' } });
  admin = await server.bot('Admin', { op: true });
  steve = await server.bot('Steve');
  C = await setupArena(server, admin, 'pk', 'Parkour', { steps: [[0, 3, 'pos']] });
  server.cmd(`setblock ${C[0] - 0.5} ${C[1]} ${C[2] + 3.5} light_weighted_pressure_plate`);
});
after(() => server && server.stop());

test("game settings: clicks change each game's numbers in config.yml, OITC's and Sumo's extras too", async () => {
  let cur;
  for (const e of ['13 SUMO.min_players 3', '13 SUMO.min_players 2 1', '14 SUMO.max_players 21', '15 SUMO.start_time 61',
    '16 SUMO.default_cooldown 40', '22 SUMO.pvp_time 4', '23 SUMO.team_creation 31', '14 FFA.max_players 21', '14 1v1.max_players 21',
    '14 Parkour.max_players 21', '14 FallIntoWater.max_players 21', '23 OITC.announce_points 31', '24 OITC.points.bow 2',
    '25 OITC.points.sword 2', '26 OITC.points.win 11']) {
    const [s, p, v, b = 0] = e.split(' '), key = p.split('.')[0];
    if (key !== cur) {
      if (cur) admin.closeWindow(await back());
      await open(new RegExp(`^${{ SUMO: 'Sumo', FallIntoWater: 'Fall Into Water' }[key] || key}$`), /^Game Settings$/);
      cur = key;
    }
    await slot(/^PvP Time/);
    await click(+s, +b);
    await saved('config', `Games.${p}`, +v);
  }
  await slot(/^Points to win: 11$/);
  admin.closeWindow(await back());
});

test('rewards settings land in rewards.yml and are what DEFAULT and RANDOM games hand out', async () => {
  const R = 'Games.Parkour.', save = async said => {
    const from = admin.chatMark();
    await click(await slot(/^> Save <$/));
    await admin.waitForChat(said, { from });
  };
  await open(/^Parkour$/, /^Rewards settings$/);
  await pick('Rewards settings', /^Default Rewards$/);
  await admin.waitForWindow('Set rewards');
  assert.strictEqual(await slot(/^Winner's diamond$/), 0);
  await put('emerald', 5, 1);
  await save('Rewards has been set');
  assert.deepStrictEqual([H('rewards', `${R}rewards.items.1.material`), H('rewards', `${R}rewards.items.1.amount`)], ['EMERALD', 5]);
  await pick('Select settings type', /^Rewards settings$/);
  await pick('Rewards settings', /^Random Rewards$/);
  await admin.waitForWindow('Set random rewards');
  const amount = await slot(/Amount of Rewards: 1/);
  for (const [b, v] of [[0, 2], [1, 1], [0, 2], [0, 3]]) {
    await click(amount, b);
    await saved('rewards', `${R}random_rewards.amount`, v);
  }
  await put('coal', 7, 2);
  await save('Random rewards has been set');
  assert.strictEqual(H('rewards', `${R}random_rewards.items.2.material`), 'COAL');
  admin.closeWindow(await admin.waitForWindow('Select settings type'));
  for (const [reward, want] of [[/^Default/, 'diamondx1,emeraldx5'], [/^Random/, 'coalx7,gold_ingotx2,iron_ingotx3']]) {
    const from = steve.chatMark(), m = admin.chatMark();
    admin.chat('/host');
    await pick('Host an event', /^Parkour$/);
    await pick('Select the rewards', reward);
    await admin.waitForChat('The pk arena has been selected', { from: m });
    await run(steve, '/host join', 'Steve joined the Parkour event');
    await poll(() => steve.entity.position.z > C[2] + 2, 30000, () => 'Steve not sent to Pos');
    await tp(server, 'Steve', C[0], C[1], C[2] + 3, '0 0');
    steve.setControlState('forward', true);
    await steve.waitForChat('Steve won the Parkour event', { from });
    steve.setControlState('forward', false);
    const inv = () => steve.inventory.items().map(i => `${i.name}x${i.count}`).sort().join();
    await poll(() => inv() === want, 10000, () => `Steve got ${inv()}, not ${want}`);
    server.cmd('clear Steve');
    await poll(() => !inv(), 10000, () => 'Steve not cleared');
  }
});

test('general settings toggle their keys in config.yml', async () => {
  await open(/^Sumo$/, /^General settings$/);
  await admin.waitForWindow('General settings');
  await slot(/^Broadcast Type: GLOBAL$/);
  for (const e of ['10 broadcast_type GAME', '12 show_host_image false', '14 show_victory_image false', '16 rewards_menu false',
    '28 join_with_items true', '30 host_chat false', '32 join_with_chat true', '34 title_message false', '10 broadcast_type GLOBAL']) {
    const [s, k, v] = e.split(' ');
    await click(+s);
    await saved('config', `General.${k}`, { true: true, false: false }[v] ?? v);
  }
  await slot(/^Show Host Image: false$/);
  admin.closeWindow(await back());
});

test('a new icon put in slot 10 lands in inventories.yml', async () => {
  await open(/^Sumo$/, /^Game Settings$/);
  await admin.waitForWindow('Game Settings');
  await put('gold_block', 1, 10);
  await back();
  assert.strictEqual(H('inventories', 'games.SUMO.material'), 'GOLD_BLOCK');
  // Closed with the icon taken out of slot 10, the icon stays
  await pick('Select settings type', /^Game Settings$/);
  await admin.waitForWindow('Game Settings');
  await click(10);
  await back();
  assert.strictEqual(H('inventories', 'games.SUMO.material'), 'GOLD_BLOCK');
});
