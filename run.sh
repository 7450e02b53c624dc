#!/usr/bin/env bash
# Starts one of the programs from the built classes: ./run.sh <main class> [arguments...]
# Build first with `mvn -q -B compile`. JavaFX goes on the module path, so JavaFX programs start too.
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -s target/runtime-classpath.txt ] || [ pom.xml -nt target/runtime-classpath.txt ]; then
  mvn -q -B dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/runtime-classpath.txt >&2
fi
libs=$(cat target/runtime-classpath.txt)
fx=$(tr ':' '\n' <<< "$libs" | grep '/org/openjfx/' | paste -sd: -)
exec java --module-path "$fx" --add-modules javafx.controls,javafx.fxml,javafx.web,javafx.swing,javafx.media \
  --add-exports javafx.graphics/com.sun.javafx.scene=ALL-UNNAMED \
  --add-exports javafx.graphics/com.sun.javafx.scene.traversal=ALL-UNNAMED \
  --add-exports javafx.graphics/com.sun.javafx.event=ALL-UNNAMED \
  --add-exports javafx.graphics/com.sun.javafx.geom=ALL-UNNAMED \
  --add-exports javafx.graphics/com.sun.javafx.stage=ALL-UNNAMED \
  --add-exports javafx.base/com.sun.javafx.collections=ALL-UNNAMED \
  --add-exports javafx.base/com.sun.javafx.event=ALL-UNNAMED \
  --add-exports javafx.controls/com.sun.javafx.scene.control=ALL-UNNAMED \
  --add-opens javafx.controls/javafx.scene.control=ALL-UNNAMED \
  --add-opens java.prefs/java.util.prefs=ALL-UNNAMED \
  -cp "target/classes:$libs" "$@"
