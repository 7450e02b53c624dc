package de.galrivio.sopas.zero.api.spc;

/**
  * This exception is thrown as long running writes are cancelled by an cancel callback
  */
public class SpcCancelledException extends SpcException
{
}
