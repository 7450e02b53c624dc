package de.galrivio.sopas.framework.device.model;

import java.io.InputStream;

/** This interface provides the combined CID for a set of languages */
public interface ICidProvider
{
  /** @return an {@link InputStream} that provides the combined CID */
  InputStream getCid();
}
