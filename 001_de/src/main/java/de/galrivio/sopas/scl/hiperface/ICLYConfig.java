/*
 * Turns a steps-per-revolution count into the iC-LY divider and increment values and packs them
 * into a 24-byte block. The constructor checks its inputs and derives every value once into final
 * fields; getConfigData then only shifts and masks those fields into bytes, and toString lists
 * them. Nothing changes after construction, so the calls can come in any order.
 */
package de.galrivio.sopas.scl.hiperface;

public class ICLYConfig {
	private final static int MAX_RESOLUTION = (1 << 18); // 262144
	private final int m_maxUST;
	private final int m_incUCN;
	private final int m_cntUC;
	private final int m_inc0N;
	private final int m_inc1N;
	private final int m_incUCSO;
	private final int m_inc0SO;
	private final int m_inc1SO;
	private final int m_maxUC;
	private final int m_eps;
	private final int m_stAuf;
	private final int m_cntUST;
	private final byte m_entvsBit;


	/**
	 * Derives the iC-LY configuration values.
	 *
	 * @param cntUST           steps per revolution, 1 to 262144
	 * @param delta            value added to the computed EPS, 0 to 8
	 * @param entvsBit         value whose bit 7 is written as the ENTVS bit
	 */
	ICLYConfig(int cntUST, int delta, byte entvsBit) {
		if (cntUST < 1 || cntUST > MAX_RESOLUTION)
			throw new IllegalArgumentException("CntUST is not in the allowed range: " + cntUST);
		if (delta < 0 || delta > 8)
			throw new IllegalArgumentException("delta is not in the allowed range: " + delta);

		m_cntUST = cntUST;
		m_maxUST = cntUST - 1;
		// Below 4096 the unit count is the largest power of two not above cntUST / 4: cntUST 1000
		// gives floor(log2) 9, so 2^7 = 128; from 4096 up it is fixed at 1024.
		if (cntUST < 4096) {
			int tmpIncUSTN = (int) pow(2, (int) log2(cntUST) - 2);
			// For cntUST 1 to 3 the exponent is negative, pow gives a fraction and the cast
			// truncates it to 0, so it is raised to 1.
			if (tmpIncUSTN == 0)
				tmpIncUSTN = 1;
			m_incUCN = tmpIncUSTN;
		}
		else {
			m_incUCN = 1024;
		}
		// cntUST 1000 gives 8000. The result never falls below 1024, so maxUC is at least 1023 and
		// the EPS division below cannot divide by zero; the largest product, 262144 * 1024, still
		// fits an int.
		m_cntUC = cntUST * 1024 / m_incUCN;
		// 262144 = 2^18
		m_inc0N = 262144 % m_cntUC;
		m_inc1N = 262144 / m_cntUC;
		// Division must be executed first
		int tmpIncUCSO = (m_cntUC * 256 - 1) / 262144;
		m_incUCSO = m_incUCN * tmpIncUCSO;
		int tmpIncSO = tmpIncUCSO * 262144;
		m_inc0SO = tmpIncSO % m_cntUC;
		m_inc1SO = tmpIncSO / m_cntUC;
		m_maxUC = m_cntUC - 1;
		// cntUC 8000 with delta 2 gives 262144 / 7999 = 32, plus 2 = 34.
		m_eps = 262144 / m_maxUC + delta;
		// cntUST 1000 gives ceil(9.97) + 3 = 13; the maximum, 262144, gives 21, which fits the
		// five bits getConfigData keeps.
		m_stAuf = (int) (ceil(log2(m_cntUST)) + 3);

		m_entvsBit = entvsBit;
	}

	static double ceil(double n) {
		return Math.ceil(n);
	}

	static double log2(double log2) {
		return Math.log(log2) / Math.log(2);
	}

	static double pow(double a, double b) {
		return Math.pow(a, b);
	}

	byte[] getConfigData() {
		byte[] l_buf = new byte[24];

		// Values are packed little-endian with no gaps: an 18-bit value fills a low byte, a middle
		// byte and two bits of a third, and the next field starts at bit 2 of that byte. Only the
		// low byte of EPS is kept.
		l_buf[0] = (byte)(m_eps & 0xff);

		l_buf[1] = (byte)(m_maxUC & 0xff);
		l_buf[2] = (byte)((m_maxUC >> 8) & 0xff);
		l_buf[3] = (byte)((m_maxUC >> 16) & 3);
		l_buf[3] |= (byte)((m_stAuf << 2) & 0x7c);

		// Only bit 7 of the given byte is used, so the 16 passed in main sets no ENTVS bit.
		l_buf[3] |= (byte)(m_entvsBit & 0x80);

		l_buf[4] = (byte)(m_inc0N & 0xff);
		l_buf[5] = (byte)((m_inc0N >> 8) & 0xff);
		l_buf[6] = (byte)((m_inc0N >> 16) & 3);
		l_buf[6] |= (byte)((m_inc1N << 2) & 0xfc);

		l_buf[7] = (byte)((m_inc1N >> 6) & 3);
		l_buf[7] |= (byte)((m_incUCN << 2) & 0xfc);

		// Bits 14 and 15 of IncUCN are not written; IncUCN never goes above 1024, so no set bit is
		// dropped.
		l_buf[8] = (byte)((m_incUCN >> 6) & 0xff);
		l_buf[9] = (byte)((m_incUCN >> 16) & 0xf);

		l_buf[10] = (byte)(m_inc0SO & 0xff);
		l_buf[11] = (byte)((m_inc0SO >> 8) & 0xff);
		l_buf[12] = (byte)((m_inc0SO >> 16) & 3);
		l_buf[12] |= (byte)((m_inc1SO << 2) & 0xfc);

		l_buf[13] = (byte)((m_inc1SO >> 6) & 3);
		l_buf[13] |= (byte)((m_incUCSO << 2) & 0xfc);

		l_buf[14] |= (byte)((m_incUCSO >> 6) & 0xff);

		l_buf[15] |= (byte)((m_incUCSO >> 14) & 0xf);

		l_buf[16] = 0x00;
		l_buf[17] = 0x00;
		l_buf[18] = 0x00;
		l_buf[19] = 0x04;

		l_buf[20] = 0x20;

		// MaxUST, which is cntUST minus one, fills the last 18 bits.
		l_buf[21] = (byte)(m_maxUST & 0xff);
		l_buf[22] = (byte)((m_maxUST >> 8) & 0xff);
		l_buf[23] |= (byte)((m_maxUST >> 16) & 3);

		return l_buf;
	}

	@Override
	public String toString() {
		StringBuilder l_sb = new StringBuilder();

		l_sb.append("[ICLYConfig ");
		l_sb.append("maxUST=").append(m_maxUST).append(", ");
		l_sb.append("CntUST=").append(m_cntUST).append(", ");
		l_sb.append("IncUCN=").append(m_incUCN).append(", ");
		l_sb.append("CntUC=").append(m_cntUC).append(", ");
		l_sb.append("Inc0N=").append(m_inc0N).append(", ");
		l_sb.append("Inc1N=").append(m_inc1N).append(", ");
		l_sb.append("IncUCSO=").append(m_incUCSO).append(", ");
		l_sb.append("Inc0SO=").append(m_inc0SO).append(", ");
		l_sb.append("Inc1SO=").append(m_inc1SO).append(", ");
		l_sb.append("maxUC=").append(m_maxUC).append(", ");
		l_sb.append("EPS=").append(m_eps).append(", ");
		l_sb.append("STAuf=").append(m_stAuf);
		l_sb.append("]");

		return l_sb.toString();
	}

	public static void main (String[] args) {
		// Tries the constructor at both ends of the allowed range; the first instance is built
		// only to show that it does not throw.
		new ICLYConfig(262144, 2, (byte)16);

		for (int i=1; i<=3; i++) {
			System.out.println(new ICLYConfig(i, 2, (byte)16));
		}

		for (int i=262142; i<=262144; i++) {
			System.out.println(new ICLYConfig(i, 2, (byte)16));
		}
	}
}
