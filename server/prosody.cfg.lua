-- Stand-in XMPP server config for local runs and CI: the app's real chat server can't be had
-- here, so Prosody plays it on 127.0.0.1:5222 with the domain "localhost".
-- server/start.sh runs it as: CALRARO_SERVER_DIR=<repo>/target/servers prosody -F --config <this file>
-- Everything it writes (accounts, rosters, offline messages, log, pid) goes under that directory.

local dir = os.getenv("CALRARO_SERVER_DIR") or error("set CALRARO_SERVER_DIR to a writable directory")

plugin_paths = { os.getenv("CALRARO_PLUGINS") or error("set CALRARO_PLUGINS to the server folder") }
run_as_root = true          -- machines here run everything as root
data_path = dir .. "/prosody-data"
pidfile = dir .. "/prosody.pid"        -- the same file start.sh writes
log = {
	{ levels = { min = "info" }, to = "file", filename = dir .. "/prosody.log" };
}

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }

-- Smack 3.2.1 in the app logs in with SASL PLAIN and security mode disabled: no TLS at all.
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
storage = "internal"
certificates = dir .. "/prosody-certs"   -- left empty: no TLS (start.sh creates it)

modules_enabled = {
	"roster";        -- contact lists and subscriptions
	"saslauth";      -- SASL PLAIN login
	"disco";         -- service discovery
	"ping";          -- XEP-0199, the app's keep-alive
	"lastactivity";  -- XEP-0012, "last seen"
	"lastactivity_online"; -- XEP-0012 answers 0 while the user is online (this folder)
	"register";      -- in-band registration and password change, used by the API stand-in
	"posix";
}
-- presence, message, iq, offline and c2s are loaded automatically.
modules_disabled = { "s2s"; "tls" }   -- no federation, no certificates

-- In-band registration is open, but only from this machine (the API stand-in).
allow_registration = true
allowlist_registration_only = true
registration_allowlist = { "127.0.0.1", "::1" }

VirtualHost "localhost"
