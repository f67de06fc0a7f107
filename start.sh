#!/usr/bin/env bash
# Starts the app as its users do: the auth service stand-in (stubs/AuthService.java) on this machine,
# then the app in its host here, Robolectric (AppHost), pointed at the stand-in. Each argument is a
# step; then the steps typed one a line ("quit" or Ctrl-D ends). See README.md.
port=${AUTH_PORT:-8089}
java stubs/AuthService.java "$port" ${AUTH_AIDS:-DEMO} &
auth=$!
trap 'kill $auth' EXIT
exec 3< <(printf '%s\n' "$@"; cat)
mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false \
    -Dcloudmobile.auth.url="http://127.0.0.1:$port/webservices/GoCMSAuthenticator/WebServicesRouter.php" \
    -Dhost.input=/proc/$$/fd/3 </dev/null
