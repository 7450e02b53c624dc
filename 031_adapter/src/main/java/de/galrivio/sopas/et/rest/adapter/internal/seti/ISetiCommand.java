/*
 * One command handler: takes request arguments, returns response data or throws.
 */
package de.galrivio.sopas.et.rest.adapter.internal.seti;

import org.json.JSONObject;

@FunctionalInterface
interface ISetiCommand {
    JSONObject execute(JSONObject arguments) throws SetiCommandExeption;
}
