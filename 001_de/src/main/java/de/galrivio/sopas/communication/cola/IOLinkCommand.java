package de.galrivio.sopas.communication.cola;

// its not sure that this values are correct.
// RESPONSES can be send from - BOTH ?
// REQUESTS can be send from - SDD ?
// if this is not correct please correct this.
public enum IOLinkCommand {

  /**
   * @param mcrRequest MCRRequest
   */
	READ_VARIABLE_REQUEST,

	/**
	 * @param mcrResponse MCRResponse
	 */
	READ_VARIABLE_RESPONSE,

	/**
	 * @param mcwRequest MCWRequest
	 * @param bytesize Bytesize of data to write
	 * @param subindex LittleEndian Subindex of variable
	 * @param index LittleEndian Index of variable
	 * @param length LittleEndian Number of bytes from a variable
	 */
	WRITE_VARIABLE_REQUEST_BY_INDEX,

	/**
	 * @param mcwResponse MCWResponse
	 */
	WRITE_VARIABLE_RESPONSE,


	/**
	 * @param mcrRequest MCRRequest
	 */
	INVOKE_METHOD_REQUEST,

	/**
	 * @param mcrRequest MCRRequest
	 */
	INVOKE_METHOD_RESPONSE,

	/**
	 * MethodResultRequest.
	 *
	 * @param mcrRequest MCRRequest
	 */
	METHOD_RESULT_REQUEST,

	/**
	 * @param mcrRequest MCRRequest
	 */
	REGISTER_EVENT_REQUEST,

	/**
	 * @param mcrResponse MCRResponse
	 */
	REGISTER_EVENT_RESPONSE,

	/**
	 * @param mcrRequest MCRRequest
	 */
	SEND_EVENT_REQUEST,

	/**
	 * @param mcrResponse MCRResponse
	 */
	ERROR_RESPONSE
}
