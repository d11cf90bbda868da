#!/usr/bin/env bash
# Debian's slapd on this machine, holding the base that JPRT.shared.LDAP searches
# (ou=people,dc=sun,dc=com) with an entry for the user dave and one without a mail address for
# the user erin, and Debian's mailutils mailx with dma delivering mail to local mailboxes
# (/var/mail/<user>).
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
if ! command -v slapd >/dev/null || ! command -v dma >/dev/null || ! command -v mailx >/dev/null; then
    debconf-set-selections <<'SEL'
slapd slapd/domain string sun.com
slapd shared/organization string JPRT
slapd slapd/password1 password jprt
slapd slapd/password2 password jprt
slapd slapd/no_configuration boolean false
dma dma/mailname string localhost
dma dma/relayhost string
SEL
    apt-get update -qq
    apt-get install -y -qq --no-install-recommends slapd ldap-utils dma mailutils
fi
pgrep -x slapd >/dev/null || slapd -h "ldap://127.0.0.1:389/" -u openldap -g openldap
for i in $(seq 50); do
    ldapsearch -x -H ldap://127.0.0.1 -b dc=sun,dc=com -s base >/dev/null 2>&1 && break
    sleep 0.2
done
if ! ldapsearch -x -H ldap://127.0.0.1 -b ou=people,dc=sun,dc=com -s base >/dev/null 2>&1; then
    ldapadd -x -H ldap://127.0.0.1 -D cn=admin,dc=sun,dc=com -w jprt <<'LDIF'
dn: ou=people,dc=sun,dc=com
objectClass: organizationalUnit
ou: people

dn: uid=dave,ou=people,dc=sun,dc=com
objectClass: inetOrgPerson
uid: dave
cn: Dave
sn: Dave
mail: root@localhost
LDIF
fi
if ! ldapsearch -x -H ldap://127.0.0.1 -b uid=erin,ou=people,dc=sun,dc=com -s base >/dev/null 2>&1; then
    ldapadd -x -H ldap://127.0.0.1 -D cn=admin,dc=sun,dc=com -w jprt <<'LDIF'
dn: uid=erin,ou=people,dc=sun,dc=com
objectClass: inetOrgPerson
uid: erin
cn: Erin
sn: Erin
LDIF
fi
