'use strict';
// The server enables UltraHost, writes its five files, and reports the arenas it loads.
const { test, after } = require('node:test');
const assert = require('node:assert');
const fs = require('fs');
const path = require('path');
const { startServer } = require('./harness');

const loc = 'world;0.5;30.0;0.5;0.0;0.0';
const arena = name => `  ${name}:\n    game: Sumo\n    preSpawn: ${loc}\n    topLocation: world;-3.0;30.0;-3.0;0.0;0.0\n`
  + `    bottomLocation: world;3.0;31.0;3.0;0.0;0.0\n    locations:\n    - Pos1;${loc}\n    - Pos2;${loc}\n`;
let server;
after(() => server && server.stop());

test('the plugin enables, writes its files and loads the configured arenas', async () => {
  server = await startServer({ name: 'start', files: {
    'plugins/UltraHost/arenas.yml': `Arenas:\n${arena('complete')}    spectatorSpawn: ${loc}\n${arena('nospectator')}`,
  } });
  await server.waitFor('[UltraHost] Detected Server Version: 1.8.8');
  await server.waitFor('The nospectator arena is misconfigured');
  await server.waitFor('Successfully loaded 1 arena');
  for (const file of ['config.yml', 'lang.yml', 'arenas.yml', 'inventories.yml', 'rewards.yml']) {
    assert.ok(fs.existsSync(path.join(server.dir, 'plugins/UltraHost', file)), file);
  }
  assert.strictEqual(server.yaml('plugins/UltraHost/config.yml').HOST.Games.SUMO.enabled, true);
  assert.doesNotMatch(server.log, /Exception/);
});
