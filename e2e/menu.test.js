'use strict';
// The host menu (/host), its rewards menus and cooldown, and what the winner gets.
const { test, before, after } = require('node:test');
const assert = require('node:assert');
const { startServer, sleep, poll, plain, run, tp, setupArena } = require('./harness');

const P = /^Parkour$/, IT = /^Your items$/, W = 'Steve won the Parkour event', OFF = ['Status: OFFLINE', 'Cooldown: 00:00:00'];
let server, steve, C;
const click = (b, s) => b.clickWindow(s, 0, 0).catch(() => {});
const slot = async (b, re) => (await poll(() => b.findSlot(re) + 1, 10000, () => `${b.username}: no ${re} in '${b.windowTitle()}'`)) - 1;
const pick = async (b, title, re) => { await b.waitForWindow(title); await click(b, await slot(b, re)); };
const lore = (b, re) => (b.currentWindow.slots[b.findSlot(re)].customLore || []).map(plain);
const inv = b => b.inventory.items().map(i => `${i.name}x${i.count}`).join();
const bot = name => server.bots.find(b => b.username === name) || server.bot(name, { op: true });
const closed = b => poll(() => !b.currentWindow, 10000, () => 'window still open');
const host = (b, game) => { b.chat('/host'); return game ? pick(b, 'Host an event', game) : b.waitForWindow('Host an event'); };
const said = (cmd, re) => { const from = server.mark(); server.cmd(cmd); return server.waitFor(re, { from }); };
async function put(b) {
  const w = await b.waitForWindow('Put in the rewards');
  await slot(b, /Start Game/);
  await click(b, w.slots.findIndex((it, i) => i >= w.inventoryStart && it && it.name === 'gold_block'));
  await click(b, 0);
  await poll(() => w.slots[0] && w.slots[0].name === 'gold_block', 10000, () => 'gold not put in');
}
async function start(b, reward, game = 'Parkour', arena = 'pk') {
  const from = b.chatMark(), m = server.mark();
  await host(b, new RegExp(`^${game}$`));
  if (reward) await pick(b, 'Select the rewards', reward);
  if (reward === IT) await put(b).then(() => click(b, 35));
  await b.waitForChat(`The ${arena} arena has been selected`, { from });
  await server.waitFor(`${b.username} is hosting a ${game} event`, { from: m });
  if (reward !== IT) await closed(b);
}
async function win(b) {
  const from = [b.chatMark(), steve.chatMark()];
  await run(steve, '/host join', 'Steve joined the Parkour event');
  await poll(() => steve.entity.position.z > C[2] + 2, 30000, () => 'Steve not sent to Pos');
  await tp(server, 'Steve', C[0], C[1], C[2] + 3, '0 0');
  steve.setControlState('forward', true);
  await steve.waitForChat(W, { from: from[1] });
  steve.setControlState('forward', false);
  await b.waitForChat(W, { from: from[0] });
}

before(async () => {
  server = await startServer({ name: 'menu', files: {
    'plugins/UltraHost/config.yml': 'HOST:\n  CUSTOM_COOLDOWNS: []\n  Games:\n    Parkour:\n      min_players: 1\n      start_time: 5\n' } });
  const admin = await bot('Admin');
  steve = await server.bot('Steve');
  C = await setupArena(server, admin, 'pk', 'Parkour', { steps: [[0, 3, 'pos']] });
  await setupArena(server, admin, 'su', 'Sumo', { offset: [20, 0], steps: [[1, 0, 'pos1']] });
  await said(`setblock ${C[0] - 0.5} ${C[1]} ${C[2] + 3.5} light_weighted_pressure_plate`, 'Block placed');
});
after(() => server && server.stop());

test('the host menu shows the six games, refreshes their status while open; a non-op may not host', async () => {
  const admin = await bot('Admin'), w = await host(admin);
  await slot(admin, P);
  for (const n of ['Sumo', 'FFA', '1v1', 'OITC', 'Parkour', 'Fall Into Water']) assert.deepStrictEqual(lore(admin, new RegExp(`^${n}$`)), OFF, n);
  server.cmd('host start Parkour');
  await poll(() => lore(admin, P)[0] === 'Status: STARTING', 10000, () => 'status not refreshed');
  admin.closeWindow(w);
  await said('host stop', /Console stopped the Parkour event|There is no event/);
  const from = steve.chatMark();
  await host(steve, /^Sumo$/);
  await steve.waitForChat("You don't have permission to do this", { from });
  steve.closeWindow(steve.currentWindow);
});

test("ITEMS: Start Game needs an item, a close gives the items back, so does the host's /host stop", async () => {
  const carl = await bot('Carl');
  const gold = msg => poll(() => inv(carl) === 'gold_blockx3', 10000, () => msg);
  server.cmd('give Carl gold_block 3');
  await gold('no gold given');
  const open = async () => {
    await host(carl, P);
    await carl.waitForWindow('Select the rewards');
    for (const r of ['No rewards', 'Random rewards', 'Default rewards']) await slot(carl, r);
    await click(carl, await slot(carl, IT));
    return carl.waitForWindow('Put in the rewards');
  };
  const w = await open();
  await slot(carl, /Start Game/);
  assert.strictEqual(w.inventoryStart, 36);
  assert.deepStrictEqual(w.slots.slice(27, 36).map(i => plain(i.customName)), [...Array(8).fill('.'), '> Start Game <']);
  const from = carl.chatMark();
  await click(carl, 35);
  await closed(carl);
  assert.doesNotMatch(carl.chatLog.slice(from).join(), /has been selected/);
  await open().then(() => put(carl));
  const admin = await bot('Admin');
  await host(admin, P);
  await pick(admin, 'Select the rewards', IT);
  const aw = await admin.waitForWindow('Put in the rewards');
  await slot(admin, /Start Game/);
  assert.ok(!aw.slots[0], "another host's window holds Carl's rewards");
  admin.closeWindow(aw);
  carl.closeWindow(carl.currentWindow);
  await gold('gold not given back on close');
  await start(carl, IT);
  // A full inventory: what does not fit is dropped at Carl's feet, away from the others
  carl.closeWindow(carl.currentWindow);
  await tp(server, 'Carl', C[0], 4, C[2] + 30);
  for (let i = 0; i < 36; i++) server.cmd('give Carl stone 64');
  await poll(() => carl.inventory.items().length === 36, 10000, () => 'inventory not filled');
  await run(carl, '/host stop', 'Carl stopped the Parkour event');
  server.cmd('clear Carl stone');
  await gold('gold not given back on stop');
});

test('the winner gets the chosen rewards and everyone sees the victory', async () => {
  for (const [name, reward, want] of [['Admin', /^Default/, /^diamondx1$/], ['Bob', /^Random/, /^(gold_ingotx2|iron_ingotx3)$/],
    ['Carl', IT, /^gold_blockx3$/], ['Dave', /^No rewards/, /^$/]]) {
    const b = await bot(name);
    await start(b, reward);
    await win(b);
    await (name === 'Dave' ? sleep(1500) : poll(() => inv(steve), 10000, () => `${name}: no reward`));
    assert.match(inv(steve), want, name);
    if (name === 'Admin') assert.strictEqual(plain(steve.inventory.items()[0].customName), "Winner's diamond");
    server.cmd('clear Steve');
    await poll(() => !inv(steve), 10000, () => 'Steve not cleared');
  }
});

test('two hosts pick a game each at the same time: each starts the game picked', async () => {
  const [eve, fay] = [await bot('Eve'), await bot('Fay')];
  await host(eve, P);
  await host(fay, /^Sumo$/);
  const from = eve.chatMark();
  await pick(eve, 'Select the rewards', /^No rewards/);
  await eve.waitForChat('The pk arena has been selected', { from });
  fay.closeWindow(await fay.waitForWindow('Select the rewards'));
  await said('host stop', 'Console stopped the Parkour event');
});

test('a host waits the cooldown, Parkour too', async () => {
  const dave = await bot('Dave');
  await host(dave);
  await slot(dave, P);
  assert.match(lore(dave, P)[1], /^Cooldown: 00:2\d:\d\d$/);
  const from = dave.chatMark();
  await click(dave, dave.findSlot(P));
  await dave.waitForChat('You have to wait before hosting again', { from });
  await closed(dave);
});

test('with the rewards menu off a click on a game hosts it at once, Sumo too', async () => {
  const admin = await bot('Admin');
  admin.chat('/host settings');
  await pick(admin, 'Select to configure', /^Sumo$/);
  await pick(admin, 'Select settings type', /^General settings$/);
  await pick(admin, 'General settings', /^Rewards Menu: true$/);
  await slot(admin, /^Rewards Menu: false$/);
  admin.closeWindow(admin.currentWindow);
  admin.closeWindow(await admin.waitForWindow('Select settings type'));
  const gus = await bot('Gus');
  await start(gus, null, 'Sumo', 'su');
  await run(gus, '/host stop', 'Gus stopped the Sumo event');
});
