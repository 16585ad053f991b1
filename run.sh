#!/usr/bin/env bash
# Starts KuGou in MicroEmulator's window: builds if needed, starts the stand-in for KuGou's servers on a
# free port, and runs the MIDlet as a SonyEricsson K750i (240x320), or a K700i (176x220) with "mid".
# The memory card is the folder run/.microemulator/filesystem/e: (put music there).
set -euo pipefail
cd "$(dirname "$0")"
device=devices/k750i.xml
[ "${1:-}" = mid ] && device=devices/k700i.xml
home=$PWD/run
card="$home/.microemulator/filesystem/e:"
mkdir -p "$card/SongBox"
mvn -B -q --no-transfer-progress compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="target/classes:.:$(cat target/classpath.txt)"
java -cp "$cp" server.KuGouServer 0 stubs/server/data > "$home/server.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do [ -s "$home/server.log" ] && break; sleep 0.2; done
port=$(head -n 1 "$home/server.log")
java -Duser.home="$home" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "$cp" \
  org.microemu.app.Main --usesystemclassloader --device "$device" \
  --impl org.microemu.cldc.file.FileSystem KuGouPlayer
