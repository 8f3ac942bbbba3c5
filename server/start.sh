#!/usr/bin/env bash
# Starts the local stand-ins for the app's two servers, which can't be had here:
#   - Prosody as the XMPP chat server on 127.0.0.1:5222 (domain "localhost", config server/prosody.cfg.lua)
#   - the REST backend stand-in (stubs/api) on http://127.0.0.1:8181
# Both run in the background; this script returns once both ports accept connections.
# Idempotent: a server that is already up is left alone. Whenever the API stand-in has to be
# (re)started, Prosody is restarted on an empty data directory, because the API keeps its users
# (and their chat passwords) in memory only and the two must agree.
# Logs and data: <repo>/target/servers/ (api.log holds the "SMS to <phone>: code <code>" lines).
# Stop with server/stop.sh.
set -euo pipefail

ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
RUN="$ROOT/target/servers"
API_PORT=8181
XMPP_PORT=5222
mkdir -p "$RUN/prosody-certs" "$RUN/files"

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
pid_alive() { [ -s "$1" ] && kill -0 "$(cat "$1")" 2>/dev/null; }

wait_port() { # port, seconds, name, log
  local i
  for ((i = 0; i < $2 * 10; i++)); do
    port_open "$1" && return 0
    sleep 0.1
  done
  echo "start.sh: $3 did not open port $1 within $2 s; last lines of $4:" >&2
  tail -n 30 "$4" >&2 || true
  exit 1
}

stop_prosody() {
  local pid i
  if pid_alive "$RUN/prosody.pid"; then
    pid="$(cat "$RUN/prosody.pid")"
    kill "$pid"
    for ((i = 0; i < 100; i++)); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
  fi
  rm -f "$RUN/prosody.pid"
}

start_prosody() {
  if port_open "$XMPP_PORT"; then
    echo "start.sh: port $XMPP_PORT is taken by a process not started by this script (a system Prosody?)" >&2
    exit 1
  fi
  CALRARO_SERVER_DIR="$RUN" CALRARO_PLUGINS="$ROOT/server" nohup prosody -F --config "$ROOT/server/prosody.cfg.lua" \
    >>"$RUN/prosody.out" 2>&1 </dev/null &
  echo $! >"$RUN/prosody.pid"
  wait_port "$XMPP_PORT" 30 Prosody "$RUN/prosody.log"
}

if ! port_open "$API_PORT"; then
  mvn -q -f "$ROOT/stubs/api/pom.xml" compile dependency:build-classpath \
    -Dmdep.outputFile="$RUN/api.classpath" >"$RUN/api-build.log" 2>&1 \
    || { echo "start.sh: building stubs/api failed:" >&2; cat "$RUN/api-build.log" >&2; exit 1; }
  stop_prosody
  rm -rf "$RUN/prosody-data"
  start_prosody
  nohup java -cp "$ROOT/stubs/api/target/classes:$(cat "$RUN/api.classpath")" com.calraro.stub.ApiServer \
    --bind 127.0.0.1 --port "$API_PORT" --files "$RUN/files" --xmpp-host 127.0.0.1 --xmpp-port "$XMPP_PORT" \
    >>"$RUN/api.log" 2>&1 </dev/null &
  echo $! >"$RUN/api.pid"
elif ! port_open "$XMPP_PORT"; then
  stop_prosody
  start_prosody
fi

wait_port "$XMPP_PORT" 30 Prosody "$RUN/prosody.log"
wait_port "$API_PORT" 60 "API stand-in" "$RUN/api.log"
echo "servers up: XMPP 127.0.0.1:$XMPP_PORT (domain localhost), API http://127.0.0.1:$API_PORT; logs in $RUN"
