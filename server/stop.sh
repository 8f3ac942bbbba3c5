#!/usr/bin/env bash
# Stops the local stand-in servers that server/start.sh started (Prosody and the API stand-in),
# using the pid files in <repo>/target/servers/. Logs stay; the API's in-memory state is gone.
set -uo pipefail

RUN="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)/target/servers"
for name in api prosody; do
  pidfile="$RUN/$name.pid"
  if [ -s "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null; then
    pid="$(cat "$pidfile")"
    kill "$pid"
    for ((i = 0; i < 100; i++)); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
    echo "stopped $name (pid $pid)"
  fi
  rm -f "$pidfile"
done
