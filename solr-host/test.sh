#!/bin/bash
# The test command: starts Solr on a free loopback port with fresh data, runs the program's tests
# against it (mvn -B test -Dsolr.url=URL, plus any arguments given), then stops Solr.
# usage: solr-host/test.sh [maven arguments]
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
DATA=$(mktemp -d)
trap '"$HERE/stop.sh" "$DATA"; rm -rf "$DATA"' EXIT
URL=$("$HERE/start.sh" 0 "$DATA")
cd "$HERE/.."
mvn -B test -Dsolr.url="$URL" "$@"
