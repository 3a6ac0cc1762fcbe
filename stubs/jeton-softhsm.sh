#!/usr/bin/env bash
# Stand-in de la carte à puce de l'utilisateur (jeton PKCS#11 SafeNet) : un jeton logiciel SoftHSM2,
# dans un dossier à lui (son SOFTHSM2_CONF), protégé par un code PIN, portant deux paires de clés
# RSA 2048 et leurs certificats (émis par une AC de test, SHA256withRSA, digitalSignature et
# nonRepudiation, valables moins de trois ans) : un ancien et un nouveau pour un renouvellement.
# La bibliothèque de SoftHSM est liée au chemin Linux de la bibliothèque SafeNet (root requis).
#
# Usage : stubs/jeton-softhsm.sh [dossier du jeton]   (PIN : variable PIN, 1234 par défaut)
# Puis, avant de lancer l'application : export SOFTHSM2_CONF=<dossier>/softhsm2.conf
set -euo pipefail

DOSSIER=$(realpath -m "${1:-$HOME/Dallavio/jeton}")
PIN=${PIN:-1234}
LIB=/usr/lib/softhsm/libsofthsm2.so
LIEN=/usr/lib/libeTPkcs11.so

command -v softhsm2-util >/dev/null || { apt-get update -qq && apt-get install -y -qq softhsm2; }

rm -rf "$DOSSIER"
mkdir -p "$DOSSIER/tokens"
export SOFTHSM2_CONF="$DOSSIER/softhsm2.conf"
printf 'directories.tokendir = %s/tokens\nobjectstore.backend = file\nlog.level = ERROR\n' "$DOSSIER" > "$SOFTHSM2_CONF"
softhsm2-util --init-token --free --label "Jeton Dallavio" --pin "$PIN" --so-pin 00000000 >/dev/null

TMP=$(mktemp -d)
trap 'rm -rf "$TMP"' EXIT
MDP=motdepasse
printf 'name=Jeton\nlibrary=%s\nslotListIndex=0\n' "$LIB" > "$TMP/pkcs11.cfg"

# Autorité de certification de test
keytool -genkeypair -alias ac -keyalg RSA -keysize 2048 -sigalg SHA256withRSA -validity 1000 \
  -dname "CN=AC Dallavio Test,O=Dallavio" -ext bc:c -keystore "$TMP/ac.p12" -storepass $MDP
keytool -exportcert -rfc -alias ac -keystore "$TMP/ac.p12" -storepass $MDP > "$TMP/ac.pem"

# Deux certificats de signature de l'utilisateur, importés dans le jeton
for n in 1 2; do
  jours=$((365 * n))
  keytool -genkeypair -alias "certificat$n" -keyalg RSA -keysize 2048 -sigalg SHA256withRSA -validity $jours \
    -dname "EMAILADDRESS=jean.dupont@dallavio.test,CN=Jean Dupont,O=Dallavio" -keystore "$TMP/user.p12" -storepass $MDP
  keytool -certreq -alias "certificat$n" -keystore "$TMP/user.p12" -storepass $MDP \
    | keytool -gencert -alias ac -keystore "$TMP/ac.p12" -storepass $MDP -rfc -validity $jours -sigalg SHA256withRSA \
        -ext KU:c=digitalSignature,nonRepudiation > "$TMP/certificat$n.pem"
  cat "$TMP/ac.pem" >> "$TMP/certificat$n.pem"
  keytool -importcert -noprompt -alias "certificat$n" -file "$TMP/certificat$n.pem" -keystore "$TMP/user.p12" -storepass $MDP >/dev/null
  keytool -importkeystore -noprompt -srckeystore "$TMP/user.p12" -srcstorepass $MDP -srcalias "certificat$n" \
    -destkeystore NONE -deststoretype PKCS11 -addprovider SunPKCS11 -providerArg "$TMP/pkcs11.cfg" -deststorepass "$PIN"
done

ln -sf "$LIB" "$LIEN"
keytool -list -keystore NONE -storetype PKCS11 -addprovider SunPKCS11 -providerArg "$TMP/pkcs11.cfg" -storepass "$PIN"
echo "Jeton prêt. Avant de lancer l'application : export SOFTHSM2_CONF=$SOFTHSM2_CONF"
