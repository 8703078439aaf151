/*
 * Stand-in de la librería de infraestructura n38i (no disponible): cifrado RC4.
 */
package n38i.exe;

public class Rc4Cipher
{
	private int[] estado = new int[256];
	private int x = 0;
	private int y = 0;

	public Rc4Cipher (String key)
	{
		byte[] clave = key.getBytes ();
		for (int i = 0; i < 256; i++)
			estado[i] = i;
		for (int i = 0, j = 0; i < 256; i++)
		{
			j = (j + estado[i] + (clave[i % clave.length] & 0xff)) & 0xff;
			int t = estado[i]; estado[i] = estado[j]; estado[j] = t;
		}
	}

	public void encrypt (byte[] in, int inOff, byte[] out, int outOff, int len)
	{
		for (int i = 0; i < len; i++)
		{
			x = (x + 1) & 0xff;
			y = (y + estado[x]) & 0xff;
			int t = estado[x]; estado[x] = estado[y]; estado[y] = t;
			out[outOff + i] = (byte) (in[inOff + i] ^ estado[(estado[x] + estado[y]) & 0xff]);
		}
	}
}
