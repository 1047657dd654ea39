'use strict';
// E2E harness: one real Spigot 1.8.8 server per test file, mineflayer bots as players.
const fs = require('fs');
const path = require('path');
const net = require('net');
const os = require('os');
const { spawn } = require('child_process');
const mineflayer = require('mineflayer');
const yaml = require('js-yaml');

const JAR = path.join(os.homedir(), '.m2/repository/com/github/azbh111/spigot-1.8.8/R/spigot-1.8.8-R.jar');
const PLUGIN = path.join(__dirname, '..', 'target', 'UltraHost.jar');
const live = new Set();
process.on('exit', () => live.forEach(p => p.kill('SIGKILL')));

const sleep = ms => new Promise(r => setTimeout(r, ms));
const plain = t => String(t).replace(/\u00a7./g, '');
const toRe = p => (typeof p === 'string' ? new RegExp(p.replace(/[.*+?^${}()|[\]\\]/g, '\\$&')) : p);

// Calls fn every 50 ms until it returns something truthy; throws Error(fail()) after timeout ms.
async function poll(fn, timeout, fail) {
  for (const end = Date.now() + timeout; ; await sleep(50)) {
    const r = fn();
    if (r) return r;
    if (Date.now() > end) throw new Error(fail());
  }
}

const freePort = () => new Promise((res, rej) => {
  const s = net.createServer().on('error', rej);
  s.listen(0, '127.0.0.1', () => { const { port } = s.address(); s.close(() => res(port)); });
});

async function startServer(opts = {}) {
  if (!fs.existsSync(JAR)) throw new Error(`${JAR} missing: run mvn -q package first`);
  if (opts.plugin !== false && !fs.existsSync(PLUGIN)) throw new Error(`${PLUGIN} missing: run mvn -q package first`);
  const dir = opts.dir || path.join(__dirname, 'servers', `${opts.name || 'test'}-${Math.random().toString(36).slice(2, 8)}`);
  const port = await freePort();
  const props = {
    'online-mode': false, 'server-ip': '127.0.0.1', 'server-port': port, 'level-type': 'FLAT',
    'allow-nether': false, 'spawn-protection': 0, 'spawn-monsters': false, 'spawn-animals': false,
    'spawn-npcs': false, 'generate-structures': false, 'max-players': 20, difficulty: 1,
    'view-distance': 4, motd: 'test', 'announce-player-achievements': false, ...opts.properties,
  };
  const files = {
    'server.properties': Object.entries(props).map(([k, v]) => `${k}=${v}\n`).join(''),
    'bukkit.yml': 'settings:\n  allow-end: false\n  connection-throttle: 0\n',
    'spigot.yml': 'settings:\n  restart-on-crash: false\nworld-settings:\n  default:\n    verbose: false\n',
    'plugins/PluginMetrics/config.yml': 'opt-out: true\n',
    ...opts.files,
  };
  for (const [rel, text] of Object.entries(files)) {
    fs.mkdirSync(path.dirname(path.join(dir, rel)), { recursive: true });
    fs.writeFileSync(path.join(dir, rel), text);
  }
  if (opts.plugin !== false) fs.copyFileSync(PLUGIN, path.join(dir, 'plugins', 'UltraHost.jar'));

  const proc = spawn('java', ['-Xmx1G', '-Dcom.mojang.eula.agree=true', '-cp', JAR,
    'org.bukkit.craftbukkit.Main', '--nojline'], { cwd: dir });
  live.add(proc);
  const s = { dir, port, log: '', bots: [], proc };
  const exit = new Promise(r => proc.on('close', r).on('error', e => r(s.log += `\n${e}\n`)))
    .then(() => { s.exited = true; live.delete(proc); });
  proc.stdin.on('error', () => {});
  for (const st of [proc.stdout, proc.stderr]) {
    st.setEncoding('utf8');
    st.on('data', d => { s.log += d; if (process.env.DEBUG) process.stderr.write(d); });
  }
  const tail = () => s.log.slice(-2000);
  const clean = () => process.env.KEEP || s.keep || fs.rmSync(dir, { recursive: true, force: true });

  s.cmd = line => proc.stdin.write(`${line}\n`);
  s.mark = () => s.log.length;
  s.read = rel => fs.readFileSync(path.join(dir, rel), 'utf8');
  s.yaml = rel => yaml.load(s.read(rel));
  s.waitFor = (re, { timeout = 20000, from = 0 } = {}) => poll(() => s.log.slice(from).match(toRe(re)),
    timeout, () => `server log: no match for ${re} in ${timeout} ms; log tail:\n${tail()}`);

  s.bot = async (name, { op = false } = {}) => {
    const b = mineflayer.createBot({ host: '127.0.0.1', port, username: name, version: '1.8.8',
      auth: 'offline', logErrors: false });
    s.bots.push(Object.assign(b, { chatLog: [], errors: [], kicked: null, ended: null }));
    // mineflayer 4.25 reads velocityX/Y/Z where the 1.8 packet has a velocity object: a hit would set the bot's velocity to NaN
    b._client.prependListener('entity_velocity', p => p.velocity && Object.assign(p, { velocityX: p.velocity.x, velocityY: p.velocity.y, velocityZ: p.velocity.z }));
    b.on('message', m => b.chatLog.push(m.toString()));
    b.on('kicked', r => { b.kicked = String(r); });
    b.on('error', e => b.errors.push(e));
    b.on('end', r => { b.ended = r || 'ended'; });
    b.chatMark = () => b.chatLog.length;
    b.waitForChat = (re, o = {}) => {
      const { timeout = 20000, from = 0 } = typeof o === 'number' ? { timeout: o } : o;
      return poll(() => b.chatLog.slice(from).map(l => l.match(toRe(re))).find(Boolean), timeout,
        () => `${name}: no chat line matching ${re} in ${timeout} ms; chat:\n${b.chatLog.slice(-30).join('\n')}`);
    };
    // Plain (colour-stripped) title of a window (default: the open one), '' if none.
    b.windowTitle = (w = b.currentWindow) => {
      let t = w ? w.title : '';
      try { t = JSON.parse(t); } catch { /* plain string */ }
      return plain(typeof t === 'object' ? t.text || t.translate || '' : t);
    };
    b.waitForWindow = (re, timeout = 20000) => poll(() => b.currentWindow
      && toRe(re).test(b.windowTitle()) && b.currentWindow, timeout,
    () => `${name}: no window titled ${re} in ${timeout} ms (open: '${b.windowTitle()}')`);
    // Slot index of the first item in the open window's top part whose plain name matches, or -1.
    b.findSlot = re => (b.currentWindow ? b.currentWindow.slots.slice(0, b.currentWindow.inventoryStart)
      .findIndex(i => i && toRe(re).test(plain(i.customName || i.displayName))) : -1);
    let spawned = false;
    b.once('spawn', () => { spawned = true; });
    await poll(() => {
      if (b.ended) throw new Error(`${name} disconnected: ${b.kicked || b.errors.join('; ') || b.ended}`);
      return spawned;
    }, 30000, () => `${name} did not spawn in 30 s; log tail:\n${tail()}`);
    if (op) {
      const from = s.mark();
      s.cmd(`op ${name}`);
      await s.waitFor(new RegExp(`Opped ${name}\\b`), { from });
    }
    return b;
  };

  s.stop = async () => {
    if (s.stopping) return s.stopping;
    return (s.stopping = (async () => {
      const ends = s.bots.filter(b => !b.ended).map(b => new Promise(r => { b.once('end', r); b.quit(); }));
      await Promise.race([Promise.all(ends), new Promise(r => setTimeout(r, 5000).unref())]);
      if (!s.exited) s.cmd('stop');
      const t = setTimeout(() => proc.kill('SIGKILL'), 20000);
      await exit;
      clearTimeout(t);
      clean();
    })());
  };
  // Stops the server and starts it again in the same folder: a new server object, with new bots to connect.
  s.restart = async () => {
    s.keep = true;
    await s.stop();
    return startServer({ ...opts, dir, files: {} });
  };

  try {
    await poll(() => {
      if (s.exited) throw new Error(`server exited before start; log tail:\n${tail()}`);
      return /Done \(.*\)! For help, type "help"/.test(s.log);
    }, 120000, () => `server did not start in 120 s; log tail:\n${tail()}`);
  } catch (e) {
    proc.kill('SIGKILL');
    await exit;
    clean();
    throw e;
  }
  return s;
}

// Sends cmd as the bot (chat or /command) and waits for a chat line matching re.
async function run(bot, cmd, re, timeout) {
  const from = bot.chatMark();
  bot.chat(cmd);
  return bot.waitForChat(re, { from, timeout });
}

// Teleports a player by console and waits for the server's answer.
async function tp(s, name, x, y, z, extra = '') {
  const from = s.mark();
  s.cmd(`tp ${name} ${x} ${y} ${z} ${extra}`.trim());
  await s.waitFor(new RegExp(`Teleported ${name} to`), { from });
}

// Sets an arena up as an admin does: a floor of `floor` at y - 1 around the centre (the admin's spot, moved by
// `offset`), then /host arena create, setlocation up and down at two corners, setprespawn and setspectatorspawn
// at the centre, each step [dx, dz, arg] as `/host arena configure <game> <name> <arg>` at centre + (dx, dz),
// where arg 'kit' first gives the admin `kit` (item names) and clears it after, then save. Returns the centre.
async function setupArena(s, admin, name, game, { y = 30, radius = 6, offset = [0, 0], steps = [], kit = [], floor = 'stone' } = {}) {
  const x = Math.floor(admin.entity.position.x) + offset[0] + 0.5;
  const z = Math.floor(admin.entity.position.z) + offset[1] + 0.5;
  const from = s.mark();
  s.cmd(`fill ${x - radius - 0.5} ${y - 1} ${z - radius - 0.5} ${x + radius - 0.5} ${y - 1} ${z + radius - 0.5} ${floor}`);
  await s.waitFor(/blocks filled/, { from });
  const at = (dx, dz) => tp(s, admin.username, x + dx, y, z + dz);
  await run(admin, `/host arena create ${name} ${game}`, /Successfully created/);
  await at(-radius, -radius);
  await run(admin, `/host arena setlocation ${name} up`, /Corner 1/);
  await at(radius, radius);
  await run(admin, `/host arena setlocation ${name} down`, /Corner 2/);
  await at(0, 0);
  await run(admin, `/host arena setprespawn ${name}`, /PreSpawn/);
  await run(admin, `/host arena setspectatorspawn ${name}`, /Spectator spawn/);
  for (const [dx, dz, arg] of steps) {
    if (arg === 'kit') {
      for (const item of kit) s.cmd(`give ${admin.username} ${item}`);
      await poll(() => admin.inventory.items().length >= kit.length, 10000, () => 'kit items not given');
    }
    await at(dx, dz);
    await run(admin, `/host arena configure ${game} ${name} ${arg}`, /has been|has added|removed/);
    if (arg === 'kit') s.cmd(`clear ${admin.username}`);
  }
  await run(admin, `/host arena save ${name}`, /has been saved/);
  await poll(() => admin.inventory.items().length === 0, 10000, () => 'admin inventory not cleared');
  return [x, y, z];
}

// For the games' tests: where a bot stands, what it holds (plain names, sorted), and a fight.
const T = 40000;
const at = (b, [x, y, z], d = 0.6) => poll(() => b.entity.position.distanceTo({ x, y, z }) < d, T,
  () => `${b.username} at ${b.entity.position}, not ${[x, y, z]}`);
const inv = b => b.inventory.items().map(i => plain(i.customName || i.name)).sort().join();
const has = (b, s) => poll(() => inv(b) === s, T, () => `${b.username} has ${inv(b)}, not ${s}`);
// a hits v every 600 ms until a chat line of a's matches re.
async function fight(a, v, re) {
  const from = a.chatMark();
  const t = setInterval(() => a.entities[v.entity.id] && a.attack(a.entities[v.entity.id]), 600);
  try { await a.waitForChat(re, { from, timeout: T }); } finally { clearInterval(t); }
}

module.exports = { startServer, sleep, poll, plain, run, tp, setupArena, at, inv, has, fight };
