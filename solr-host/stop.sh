#!/bin/bash
# Stops the Solr started by start.sh with the same DATADIR.
# usage: solr-host/stop.sh DATADIR
DATA=${1:?usage: stop.sh DATADIR}
if [ -f "$DATA/solr.pid" ]; then
    PID=$(cat "$DATA/solr.pid")
    kill "$PID" 2>/dev/null
    for i in $(seq 1 30); do kill -0 "$PID" 2>/dev/null || break; sleep 1; done
    kill -9 "$PID" 2>/dev/null
    rm -f "$DATA/solr.pid" "$DATA/solr.url"
fi
exit 0
