#!/usr/bin/env bash
# Start command: builds, then runs the app under Robolectric against the stand-in (stubs/) from
# SplashActivity and prints the home rows and toasts (src/test/java/launcher/HomeLauncher.java).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q "$@" test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" launcher.HomeLauncher
