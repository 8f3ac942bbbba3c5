-- XEP-0012 asked of a user who is online answers seconds="0", which the app shows as "online".
-- Prosody's mod_lastactivity answers with the time since the user's last logout, even while the user is
-- connected again; this hook answers first while one of the user's sessions is available.
-- A requester with no subscription to the user's presence gets mod_lastactivity's forbidden error, but with
-- the original query inside it.
local st = require "util.stanza";
local jid_bare = require "util.jid".bare;
local jid_split = require "util.jid".split;
local is_contact_subscribed = require "core.rostermanager".is_contact_subscribed;

module:hook("iq-get/bare/jabber:iq:last:query", function(event)
	local origin, stanza = event.origin, event.stanza;
	local username = jid_split(stanza.attr.to) or origin.username;
	if stanza.attr.to and not is_contact_subscribed(username, module.host, jid_bare(stanza.attr.from)) then
		-- not allowed to know: forbidden, with the query asked inside (RFC 3920, 9.3), as the app's client reads it
		origin.send(st.error_reply(stanza, "auth", "forbidden"):reset():add_child(stanza.tags[1]));
		return true;
	end
	local user = prosody.hosts[module.host].sessions[username];
	if not user then
		return; -- offline: mod_lastactivity answers
	end
	for _, session in pairs(user.sessions) do
		if session.presence then
			origin.send(st.reply(stanza):tag("query", { xmlns = "jabber:iq:last", seconds = "0" }));
			return true;
		end
	end
end, 1);
