// Stand-in for the Minesweep game server that MineClient plays against: a plain
// turn-based server on this machine, not the real one, and not part of the Maven build.
// Run: java stubs/MineServer.java PORT FIELD [PLAYERS] [DEADCOST] [PEEKCOST]
// FIELD is a text file, one line a row, '*' a mine and '.' a safe square.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class MineServer {

	private static boolean[][] m_Mine, m_Open;
	private static int m_Width, m_Height;
	private static PrintWriter[] m_Out;

	public static void main(String[] args) throws IOException {
		List<String> rows = Files.readAllLines(Paths.get(args[1]));
		int players = args.length > 2 ? Integer.parseInt(args[2]) : 1;
		int deadCost = args.length > 3 ? Integer.parseInt(args[3]) : 5;
		int peekCost = args.length > 4 ? Integer.parseInt(args[4]) : 1;
		m_Width = rows.get(0).length();
		m_Height = rows.size();
		m_Mine = new boolean[m_Width][m_Height];
		m_Open = new boolean[m_Width][m_Height];
		for (int y = 0; y < m_Height; y++)
			for (int x = 0; x < m_Width; x++)
				m_Mine[x][y] = rows.get(y).charAt(x) == '*';

		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("Waiting for " + players + " player(s) on port " + server.getLocalPort());
		Socket[] sockets = new Socket[players];
		BufferedReader[] in = new BufferedReader[players];
		String[] names = new String[players];
		m_Out = new PrintWriter[players];
		for (int p = 0; p < players; p++) {
			sockets[p] = server.accept();
			in[p] = new BufferedReader(new InputStreamReader(sockets[p].getInputStream()));
			m_Out[p] = new PrintWriter(sockets[p].getOutputStream(), true);
			names[p] = readLine(in[p]);
			System.out.println("Player " + p + ": " + names[p]);
		}
		for (int p = 0; p < players; p++)
			m_Out[p].println("START " + players + " " + p + " " + m_Width + " " + m_Height + " " + deadCost + " " + peekCost);

		int[] score = new int[players];
		boolean[] stopped = new boolean[players], peeked = new boolean[players];
		int left = players;
		while (left > 0) {
			for (int p = 0; p < players; p++) {
				if (stopped[p])
					continue;
				m_Out[p].println("MOVE");
				String line = readLine(in[p]);
				System.out.println(names[p] + ": " + line);
				if (line == null || line.equals("STOP")) {
					stopped[p] = true;
					left--;
					toAll("PLAYER_STOPPED " + p);
				} else if (!line.matches("(OPEN|PEEK) -?\\d{1,9} -?\\d{1,9}")) {
					m_Out[p].println("UNKNOWN_CMD " + line);
				} else {
					String[] t = line.split(" ");
					int x = Integer.parseInt(t[1]), y = Integer.parseInt(t[2]);
					boolean peek = t[0].equals("PEEK");
					if (x < 0 || y < 0 || x >= m_Width || y >= m_Height)
						m_Out[p].println("ILLEGAL_MOVE " + p + " " + x + " " + y);
					else if (m_Open[x][y])
						m_Out[p].println("ALREADY_OPEN " + p + " " + x + " " + y);
					else if (peek && peeked[p])
						m_Out[p].println("ALREADY_PEEKED " + p);
					else {
						if (peek) {
							peeked[p] = true;
							score[p] -= peekCost;
						}
						if (peek && m_Mine[x][y])
							m_Out[p].println("SQUARE_INFO " + p + " " + x + " " + y + " -2");
						else {
							m_Open[x][y] = true;
							score[p] += m_Mine[x][y] ? -deadCost : 1;
							toAll("SQUARE_INFO " + p + " " + x + " " + y + " " + (m_Mine[x][y] ? -1 : minesAround(x, y)));
						}
					}
				}
			}
		}
		for (int p = 0; p < players; p++) {
			m_Out[p].println("DONE " + score[p]);
			sockets[p].close();
			System.out.println("Score of " + names[p] + ": " + score[p]);
		}
		server.close();
	}

	// A connection that fails counts as closed
	private static String readLine(BufferedReader in) {
		try {
			return in.readLine();
		} catch (IOException e) {
			return null;
		}
	}

	private static void toAll(String line) {
		for (PrintWriter out : m_Out)
			out.println(line);
	}

	private static int minesAround(int x, int y) {
		int n = 0;
		for (int i = Math.max(0, x - 1); i <= Math.min(m_Width - 1, x + 1); i++)
			for (int j = Math.max(0, y - 1); j <= Math.min(m_Height - 1, y + 1); j++)
				if ((i != x || j != y) && m_Mine[i][j])
					n++;
		return n;
	}
}
