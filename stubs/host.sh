#!/bin/sh
# Stand-in for the HEC hosts' start, which do not run here: builds the project, then runs the
# example host (stubs/src/main/java/example/HostExample.java) on a plug-in, with the TordaDex
# engine stand-in (stubs/tordadex) as its application folder.
#   usage: stubs/host.sh <plug-in class> <project folder>
set -e
top=$(cd "$(dirname "$0")/.." && pwd)
cd "$top"
mvn -q -B install -DskipTests
mvn -q -B -pl cavi-rts dependency:build-classpath -Dmdep.outputFile=target/host.classpath
exec java -DTordaDex.home="$top/stubs/tordadex" \
  -cp "cavi-rts/target/classes:$(cat cavi-rts/target/host.classpath)" example.HostExample "$@"
