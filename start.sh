#!/usr/bin/env bash
# Starts the emulator from the repository's root, with the stand-ins of stubs/ (see README.md).
# Arguments go to the emulator: -game=<id> or -game=SELECTED, -debug, -disableloading.
cd "$(dirname "$0")" || exit 1
mvn -q -B -DskipTests package || exit 1
exec java -cp "target/classes:target/lib/*" "$(basename src/main/java/*.java .java)" "$@"
