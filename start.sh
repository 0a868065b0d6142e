#!/usr/bin/env bash
# Starts the emulator from the repository's root, with the stand-ins of stubs/ (see README.md).
# Arguments go to the emulator: -game=<id> or -game=SELECTED, -debug, -disableloading.
cd "$(dirname "$0")" || exit 1
mvn -q -B -DskipTests package || exit 1
mkdir -p data/temp
# The update server's stand-in, for Help > Check for new versions (port 80 needs root).
python3 -m http.server 80 --bind 127.0.0.1 --directory stubs/update-server >data/temp/update-server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
PATH="$PWD/stubs/bin:$PATH" java \
	-Djdk.net.hosts.file=stubs/update-server/hosts \
	-Djinput.plugins=stubs.input.GamepadEnvironment \
	-Dstubs.sound.file=data/temp/sound.pcm \
	-cp "target/classes:target/lib/*" "$(basename src/main/java/*.java .java)" "$@"
