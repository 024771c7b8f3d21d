#!/bin/bash
# Builds the project and starts this example application in DEV mode on 127.0.0.1:PORT
# (default 9000), without Play's python launcher. Stop it with Ctrl-C.
# Usage: examples/play/run.sh [PORT]
set -euo pipefail
app="$(cd "$(dirname "$0")" && pwd)"
cd "$app/../.."
port="${1:-9000}"
out=target/play
mkdir -p "$out/framework/templates"
mvn -q -B compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile="$out/cp.txt"
# Play takes the folder above its jar's folder as its framework path and needs framework/templates there.
play=$(tr ':' '\n' < "$out/cp.txt" | grep '/play-1\.2\.5\.jar$')
cp "$play" "$out/framework/"
cp="target/classes:$(tr ':' '\n' < "$out/cp.txt" | grep -v '/play-1\.2\.5\.jar$' | paste -sd:):$out/framework/play-1.2.5.jar"
exec java --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.lang.reflect=ALL-UNNAMED \
	--add-opens java.base/java.util=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED \
	-cp "$cp" -Dapplication.path="$app" -Dplay.id= play.server.Server --http.port="$port"
