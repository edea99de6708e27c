#!/bin/sh
# The start: builds the game, then runs it under Robolectric with the device's stand-in
# (velnerel.stubs.Device), which starts the game-server stand-in and reads commands from stdin.
# Arguments go to the JVM: -Dms3.noserver=true runs the game with no server answering.
cd "$(dirname "$0")/.." || exit 1
mvn -q test-compile || exit 1
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED "$@" \
	-cp "target/test-classes:target/classes:target/aar/test-classes:$(cat target/classpath.txt)" velnerel.stubs.Device
