#!/usr/bin/env bash
# Starts the prayer-times MIDlet in MicroEmulator with the server stand-in (stubs/standin):
# builds if needed, starts the stand-in on a free loopback port, points the app's fixed server
# URL at it through the JVM proxy setting, and stops it when the emulator exits.
# Usage: ./run.sh [--headless]   (headless too when there is no display)
set -e
cd "$(dirname "$0")"
mvn -q -B -Dstyle.color=never -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
# No sound card: give Java Sound ALSA's null device (stubs/alsa-null.conf)
if ! grep -qs '^ *[0-9]' /proc/asound/cards; then
    export ALSA_CONFIG_PATH="/usr/share/alsa/alsa.conf:$PWD/stubs/alsa-null.conf"
fi
PORT_FILE=$(mktemp)
java -cp "$CP" standin.PrayerServer 0 > "$PORT_FILE" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null; rm -f "$PORT_FILE"' EXIT
while [ ! -s "$PORT_FILE" ]; do sleep 0.2; done
PORT=$(head -n 1 "$PORT_FILE")
MAIN=org.microemu.app.Main
if [ -z "$DISPLAY" ] || [ "$1" = "--headless" ]; then
    MAIN=org.microemu.app.Headless
fi
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$CP" $MAIN \
    --rms file --appclassloader system --quit gallara.FonMidlet
