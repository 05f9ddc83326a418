-- Debian's prosody as the app's XMPP server. stubs/start writes this file to a folder of its own under the
-- system's temporary folder, with XMPPDIR replaced by that folder's path. No certificate, so STARTTLS is not
-- offered; plain auth is allowed. Accounts are made by the API stand-in (prosodyctl register) when a user
-- signs up.
pidfile = "XMPPDIR/prosody.pid"
data_path = "XMPPDIR/data"
log = { info = "XMPPDIR/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "carbons"; "vcard_legacy"; "private"; "offline"; "ping"; "time"; "version"; "posix";
	"groups"; "admin_shell" }
-- all users of the app in one group, so that each is every other's contact; the API stand-in adds each new
-- user and reloads mod_groups through the admin shell
groups_file = "XMPPDIR/groups.txt"
modules_disabled = { "s2s" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
VirtualHost "messenger.example"
