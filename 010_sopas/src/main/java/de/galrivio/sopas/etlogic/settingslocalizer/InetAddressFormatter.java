package de.galrivio.sopas.etlogic.settingslocalizer;

import java.net.InetAddress;

final class InetAddressFormatter
{

	private static final String INET_ADDRESS_TO_STRING_SEPARATOR = "/";

	private InetAddressFormatter()
	{
	}

	static final String formatInetAddress(InetAddress inetAddress)
	{
		// -1 means no port, so no ":port" suffix is written.
		return formatInetAddressAndPortNumber(inetAddress, -1);
	}

	static final String formatInetAddress(IWrappedInetAddress inetAddress)
	{
		return formatInetAddressAndPortNumber(inetAddress, -1);
	}

	static final String formatInetAddressAndPortNumber(final InetAddress inetAddress, int portNumber)
	{
		IWrappedInetAddress l_wrappedInetAddress = new IWrappedInetAddress()
		{
			@Override
			public String getHostName()
			{
				// an address without a known host name prints as "/<address>"
				String l_inetAddresstoString = inetAddress.toString();
				// A leading "/" means InetAddress holds no resolved name. Returning null here
				// skips the reverse lookup that getHostName would then perform.
				if (l_inetAddresstoString != null && l_inetAddresstoString.startsWith(INET_ADDRESS_TO_STRING_SEPARATOR)) {
					// no host name to show besides the address
					return null;
				}

				return inetAddress.getHostName();
			}

			@Override
			public String getHostAddress()
			{
				return inetAddress.getHostAddress();
			}

			@Override
			public String toString()
			{
				return inetAddress.toString();
			}
		};

		return formatInetAddressAndPortNumber(l_wrappedInetAddress, portNumber);
	}

	/**
	 * Formats the host address, followed by ":port" unless the port is -1,
	 * and the host name in parentheses if it differs from the address.
	 * 
	 * @param inetAddress
	 * @param portNumber
	 * @return
	 */
	static final String formatInetAddressAndPortNumber(IWrappedInetAddress inetAddress, int portNumber)
	{
		StringBuilder l_ret = new StringBuilder();
		l_ret.append(inetAddress.getHostAddress());
		// Every value other than -1 is appended, including 0 and out-of-range ports.
		if (-1 != portNumber) {
			l_ret.append(":").append(portNumber);
		}
		if (inetAddress.getHostName() != null && !inetAddress.getHostName().equals(inetAddress.getHostAddress())) {
			l_ret.append(" (").append(inetAddress.getHostName()).append(")");
		}
		return l_ret.toString();
	}

}
