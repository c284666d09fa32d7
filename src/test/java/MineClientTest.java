/*
 * Runs a scripted one-player server on a free local port in another thread while MineClient.main
 * plays against it on the test thread. The script reads the name line, sends START and MOVE, reads
 * one move and answers it. The test then checks the name and that the move opens or peeks a square
 * inside the 4 by 3 field.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.junit.Test;

public class MineClientTest
{
	@Test(timeout = 20000)
	public void answersAMoveWithASquareInTheField() throws Exception
	{
		ServerSocket server = new ServerSocket(0);
		Future<String> said = Executors.newSingleThreadExecutor().submit(() -> {
			try (Socket s = server.accept())
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true);
				String name = in.readLine();
				// Follows the stub server's START format: 1 player, this client's id 0, width 4,
				// height 3, death cost 5, peek cost 1.
				out.println("START 1 0 4 3 5 1");
				out.println("MOVE");
				String move = in.readLine();
				out.println("SQUARE_INFO 0 1 1 2");
				return name + "|" + move;
			}
		});
		// If main does not return once the script ends, the test fails on its 20-second timeout.
		MineClient.main(new String[] {"localhost", "" + server.getLocalPort(), "Tester"});
		server.close();
		assertTrue(said.get(), said.get().matches("Tester\\|(OPEN|PEEK) [0-3] [0-2]"));
	}
}
