package de.galrivio.sopas.idefix.model.api;

/**
 * The result type of a user/programm requested read task that contains information about the (list of)
 * read result(s).<br>
 * A valid implementation of this interface holds at least the information about the randomly generated
 * task name e.g. "requestReadAllFromDevice_e8bf2b29-656f-4078-a15c-8cd960ac1ba1" for the occured
 * read task.
 */
public interface IDFXReadRequestResult {

}
