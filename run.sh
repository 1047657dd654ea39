#!/usr/bin/env bash
# Builds the plugin and starts a local Spigot 1.8.8 server on 127.0.0.1:25565 (offline mode)
# in run/, console attached. -Dcom.mojang.eula.agree=true accepts Mojang's EULA (https://aka.ms/MinecraftEULA).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B package
mkdir -p run/plugins
cp target/UltraHost.jar run/plugins/
printf '%s\n' online-mode=false server-ip=127.0.0.1 server-port=25565 level-type=FLAT allow-nether=false \
  spawn-protection=0 motd=UltraHost > run/server.properties
cd run
exec java -Xmx1G -Dcom.mojang.eula.agree=true \
  -cp "$HOME/.m2/repository/com/github/azbh111/spigot-1.8.8/R/spigot-1.8.8-R.jar" org.bukkit.craftbukkit.Main --nojline
