package de.galrivio.sopas.standardcontrols.common;

/**<p>
 * Texts of the Errors appeared in the Standard Controls.
 * </p>
 */
public interface IMessageConstants
{
    /** The Name of the action has to be specified.*/
    public final String ACTION_NAME_TO_BE_PROVIDED  = "Action Name has to be provided.";

    /** The Name of the method has to be specified.*/
    public final String METHOD_NAME_TO_BE_PROVIDED  = "Method Name has to be provided.";

    /** The text cannot be inserted at that position.*/
    public final String BAD_LOCATION                = "Not a valid insert position.";

    /** The Color has not been specified.*/
    public final String COLOR_NOT_SPECIFIED         = "Mandatory property color not specified.";

    /** Could not call the method due to some Communication error.*/
    public final String COMMUNICATION_ERROR         = "Communication error calling the method.";
    
    /** Connection to device failed.*/
    public final String CONNECTION_FAILED         = "Connection failed as the device is offline";

    /** Could not read the variable.*/
    public final String COULD_NOT_READ_VARIABLE     = "Could not read variable value.";

    /** Variable write was not successful.*/
    public final String COULD_NOT_WRITE_VARIABLE    = "Error writing back the variable value.";

    /** The Icon has not been specified.*/
    public final String ICON_NOT_SPECIFIED          = "Icon has to be specified.";

    /** The Control type is not compatible with the Variable Type.*/
    public final String INCOMPATIBLE_TYPE           = "Variable is not compatible with Control type.";

    /** Specific method arguments are not of valid type.*/
    public final String INVALID_METHOD_ARGS_TYPE    = "Method arguments are not of valid type.";

    /** An invalid path has been specified.*/
    public final String INVALID_PATH                = "Invalid path is specified.";

    /** The Variable is not of the expected type.*/
    public final String INVALID_TYPE                = "Variable is not of type ";

    /** Attribute is not a valid type of attribute.*/
    public final String INVALID_TYPE_ATTR           = "Attribute is invalid.";

    /** An invalid argument value has been given.*/
    public final String INVALID_VALUE               = "Invalid argument value.";

    /** Method Name should be provided.*/
    public final String METHOD_NAME_NOT_PROVIDED    = "Method name not provided.";

    /** In case an image could not be loaded from the resource.*/
    public final String MISSING_IMAGE_RESOURCE      = "Missing image resource. The image could not be loaded.";

    /** Member Path is missing.*/
    public final String MISSING_MEMBER_PATH         = "Missing member path.";

    /** ResourceKey attribute is missing.*/
    public final String MISSING_RESOURCE_KEY        = "Missing attribute ResourceKey.";

    /** Text attribute is missing.*/
    public final String MISSING_TEXT_KEY            = "Missing attribute Text.";

    /** In case a text could not be loaded from resource.*/
    public final String MISSING_TEXT_RESOURCE       = "Missing text resource. The text could not be loaded.";

    /** No background has been specified.*/
    public final String NO_BACKGROUND_COLOR_SPECIFIED   = "No background has been specified.";

    /** No Updating mode has been provided.*/
    public final String NO_UPDATING_MODE_SPECIFIED  = "No updating mode has been specified.";

    /** No Unit has been provided.*/
    public final String NO_UNIT_SPECIFIED           = "No unit has been specified.";

    /** No Variable Reference has been provided.*/
    public final String NO_VARIABLE_REF_SPECIFIED   = "No variableRef has been specified";

    /** Error response has been received from the device.*/
    public final String SRT_ERROR                   = "Error telegram received";

    /** Updating mode has been set to Event.*/
    public final String UPDATING_MODE_EVENT         = "Updating mode is set to Event.";

    /** Updating Mode has been set to Timer.*/
    public final String UPDATING_MODE_TIMER         = "Updating mode is set to Timer.";

    /** Updating Mode is set to Timer but no Interval is specified.*/
    public final String UPDATING_MODE_WITHOUT_INTERVAL  = "Updating mode Timer is set without specifying any Interval.";

    /** Variable value is out of range.*/
    public final String VALUE_OUT_OF_RANGE          = "Variable value is out of Range.";

    /** In case of an invalid property value is specified.*/
    public final String WRONG_PROPERTY_VALUE        = "Wrong value of property has been specified.";
    
    /**read operation failed **/
    public final String READ_FAILED        		    = "Read operation failed.";

    /**write operation failed **/
    public final String WRITE_FAILED        		= "Write operation failed.";

    /**method invoke operation failed **/
    public final String METHOD_INVOKE_FAILED        = "Method invoke failed.";

}
