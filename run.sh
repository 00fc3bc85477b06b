#!/usr/bin/env bash
# Starts the GPS receiver stand-in on BlueCove's emulated radio, then the MIDlet in MicroEmulator's
# window; the stand-in stops when the emulator window closes.
# Usage: ./run.sh [track.nmea]    (needs an X display)
set -euo pipefail
cd "$(dirname "$0")"
TRACK=${1:-stubs/gps/track.nmea}
PORT=${BT_EMU_PORT:-8090}

[ -f target/gps-tracker-1.0.0.jar ] || mvn -q -B package -DskipTests
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP=$(cat target/classpath.txt)

# MicroEmulator's JSR-75 file system: each folder under its root is a file root, so the app's
# default data folder "E:/" is the folder E: there.
mkdir -p "$HOME/.microemulator/filesystem/E:"
# The speaker stand-in: ALSA's null device.
export ALSA_CONFIG_PATH="$PWD/stubs/asound.conf"

java -cp "$CP" stubs/gps/GpsStandIn.java "$PORT" "$TRACK" > target/gps.log 2>&1 &
GPS=$!
trap 'kill $GPS 2>/dev/null || true' EXIT
until grep -q "GPS ready" target/gps.log; do
    kill -0 $GPS 2>/dev/null || { cat target/gps.log; exit 1; }
    sleep 0.5
done

java -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost \
    -Dbluecove.emu.rmiRegistryPort="$PORT" \
    -cp "target/gps-tracker-1.0.0.jar:$CP" org.microemu.app.Main --appclassloader system \
    --impl org.microemu.cldc.file.FileSystem main.MainMidlet
