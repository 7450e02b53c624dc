#!/usr/bin/env bash
# Launcher of the main program in the program folder, which the restart after a language change
# (RestartETTask) starts off Windows: it starts the main program with the arguments given, as run.sh does.
exec "$(dirname "$0")/run.sh" de.galrivio.sopas.et.SopasET "$@"
