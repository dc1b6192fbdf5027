#!/bin/bash
# Builds the Solr host (Solr 9 in its own JVM) and starts it on 127.0.0.1.
# usage: solr-host/start.sh PORT DATADIR    (PORT 0 takes a free port)
# Prints Solr's base URL and writes it to DATADIR/solr.url; the cores are DATADIR/home/items and
# DATADIR/home/items2, the log DATADIR/solr.log, the process id DATADIR/solr.pid.
# SOLR_HOST_BUILD sets the build folder (default solr-host/target).
set -e
PORT=${1:?usage: start.sh PORT DATADIR}
DATA=${2:?usage: start.sh PORT DATADIR}
HERE=$(cd "$(dirname "$0")" && pwd)
BUILD=${SOLR_HOST_BUILD:-$HERE/target}
mvn -B -q -f "$HERE/pom.xml" -DbuildDir="$BUILD" package >&2
mkdir -p "$DATA"
DATA=$(cd "$DATA" && pwd)
rm -f "$DATA/solr.url"
nohup java -cp "$BUILD/classes:$(cat "$BUILD/classpath.txt")" com.ixredor.solrhost.SolrHost \
    "$PORT" "$DATA/home" "$HERE/../src/main/resources/solr/conf" "$DATA/solr.url" items items2 \
    > "$DATA/solr.log" 2>&1 &
echo $! > "$DATA/solr.pid"
for i in $(seq 1 180); do
    if [ -s "$DATA/solr.url" ]; then cat "$DATA/solr.url"; exit 0; fi
    kill -0 "$(cat "$DATA/solr.pid")" 2>/dev/null || break
    sleep 1
done
echo "Solr did not start; see $DATA/solr.log" >&2
exit 1
