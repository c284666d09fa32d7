/*
 * Runs one agent over a line-based TCP connection to a game server: it connects, sends the player
 * name, then reads lines until the server closes the stream. A MOVE line asks the agent for a move
 * and writes back OPEN x y, PEEK x y or STOP. Other recognised lines are split on spaces into
 * MineInfo records for the agent's handleInfo, and START calls startNewGame instead. Host, port
 * and name come from the command line, with defaults.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class MineClient {

	private Socket m_Socket = null;
	private String m_Hostname = "localhost";
	private int m_Port = 5555;
	private MineAgent m_Agent = null;
	
	  /** Open a socket connection to the server */
	  protected boolean connect(String hostname, int port) {

	    System.out.println("Trying to connect to " + hostname + " on port " + port);
	    try {
	      m_Socket = new Socket(hostname, port);
	      System.out.println("Opened connection to " + hostname + " on port " + port);

	    } catch (UnknownHostException e) {
	      System.err.println("Don't know about host: " + hostname);
	      m_Socket = null;
	    } catch (IOException e) {
	      System.err.println("Couldn't get I/O for the connection to: " + hostname);
	      m_Socket = null;
	    }

	    // Either failure leaves m_Socket null, which is what the result and disconnect test.
	    if (m_Socket == null) return false;
	    else return true;

	  }

	  protected boolean disconnect() {

	    if (m_Socket == null) return true;

	    System.out.println("Closing connection to server");

	    // Close socket gracefully
	    try {

	      m_Socket.close();

	    } catch (Exception e) {
	      System.err.println("Got exception when closing socket");
	    }

	    // Cleared even when close throws, so a second call returns true at once.
	    m_Socket = null;

	    return true;

	  }

	  protected void playGame(String name) {

	    // Connect to server
	    if (!connect(m_Hostname, m_Port)) return;

	    BufferedReader in = null;
	    PrintWriter out = null;

	    try {

	      // Get I/O and send connect info
	      in = new BufferedReader(new InputStreamReader(m_Socket.getInputStream()));
	      // Autoflush is on, so each println reaches the server as soon as it is written.
	      out = new PrintWriter(m_Socket.getOutputStream(), true);

	    } catch (Exception e) {System.out.println("Failed to set up comm with Minsweep server"); return;}

	    // Send name
	    out.println(name);

	    // Play the game
	    String fromServer = null;
	    MineInfo info = null;
	    MineMove move = null;
	    
	    try {
			
	    	// Any exception inside the loop, including a NumberFormatException from a malformed
	    	// number, ends the game quietly; main then closes the socket.
	    	while (true)
	    	{
	    		fromServer = in.readLine(); 

	    		// Server closed the connection
	    		if (fromServer == null) return;

	    		// See if it's the move command
	    		if (fromServer.equals("MOVE")) {
	    			move = m_Agent.getNextMove();

	    			// A null move prints a message and sends no reply to this MOVE.
	    			if (move == null) System.out.println("Could not get agent move");
	    			else 
	    			{
	    				if (move.m_Move == MineMove.OPEN_SQUARE)
	    					out.println("OPEN " + move.m_X + " " + move.m_Y);
	    				else if (move.m_Move == MineMove.PEEK_SQUARE)	    					
	    					out.println("PEEK " + move.m_X + " " + move.m_Y);
	    				else if (move.m_Move == MineMove.STOP)	    					
	    					out.println("STOP");
	    				else System.out.println("Unexpected command " + move.m_Move + "!!!!!");
	    			}
	    		} 
	    		else // Some info message from server
	    		{ 
	    			if (fromServer.startsWith("START")) 
	    			{
	    				// Start game
	    				String[] tps = fromServer.split(" ");

	    				// START players playerID width height deadCost peekCost, mapped in that
	    				// order onto startNewGame; a line with another token count is ignored.
	    				if (tps != null && tps.length == 7) {
	    					m_Agent.startNewGame(Integer.parseInt(tps[1]), Integer.parseInt(tps[2]), Integer.parseInt(tps[3]), 
	    							Integer.parseInt(tps[4]), Integer.parseInt(tps[5]), Integer.parseInt(tps[6]));
	    				}
	    			}
	    			else 
	    			{
	    				// Parse other info and transfer it to the agent 
	    				if (fromServer.startsWith("SQUARE_INFO")) 
	    				{  
	    					String[] tps = fromServer.split(" ");

	    					// SQUARE_INFO playerID x y value; as with the messages below, a wrong
	    					// token count drops the line.
	    					if (tps != null && tps.length == 5) {
	    						info = new MineInfo();
	    						info.m_InfoType = MineInfo.SQUARE_INFO;
	    						info.m_PlayerID = Integer.parseInt(tps[1]);
	    						info.m_X = Integer.parseInt(tps[2]);
	    						info.m_Y = Integer.parseInt(tps[3]);
	    						info.m_Value = Integer.parseInt(tps[4]);
	    						m_Agent.handleInfo(info);
	    					}

	    				} 
	    				else if (fromServer.startsWith("ILLEGAL_MOVE")) 
	    				{ 
	    					String[] tps = fromServer.split(" ");

	    					// ILLEGAL_MOVE and ALREADY_OPEN carry playerID x y, with no value.
	    					if (tps != null && tps.length == 4) {
	    						info = new MineInfo();
	    						info.m_InfoType = MineInfo.ILLEGAL_MOVE;
	    						info.m_PlayerID = Integer.parseInt(tps[1]);
	    						info.m_X = Integer.parseInt(tps[2]);
	    						info.m_Y = Integer.parseInt(tps[3]);
	    						m_Agent.handleInfo(info);
	    					}
	    				} 
	    				else if (fromServer.startsWith("ALREADY_OPEN")) 
	    				{ 
	    					String[] tps = fromServer.split(" ");

	    					if (tps != null && tps.length == 4) {
	    						info = new MineInfo();
	    						info.m_InfoType = MineInfo.ALREADY_OPEN;
	    						info.m_PlayerID = Integer.parseInt(tps[1]);
	    						info.m_X = Integer.parseInt(tps[2]);
	    						info.m_Y = Integer.parseInt(tps[3]);
	    						m_Agent.handleInfo(info);
	    					}
	    				}
	    				else if (fromServer.startsWith("ALREADY_PEEKED")) 
	    				{ 
	    					String[] tps = fromServer.split(" ");

	    					// ALREADY_PEEKED and PLAYER_STOPPED carry only the player id.
	    					if (tps != null && tps.length == 2) 
	    					{
	    						info = new MineInfo();
	    						info.m_InfoType = MineInfo.ALREADY_PEEKED;
	    						info.m_PlayerID = Integer.parseInt(tps[1]);
	    						m_Agent.handleInfo(info);
	    					}
	    				}
	    				else if (fromServer.startsWith("PLAYER_STOPPED")) 
	    				{
	    					String[] tps = fromServer.split(" ");

	    					if (tps != null && tps.length == 2) 
	    					{
	    						info = new MineInfo();
	    						info.m_InfoType = MineInfo.PLAYER_STOPPED;
	    						info.m_PlayerID = Integer.parseInt(tps[1]);
	    						m_Agent.handleInfo(info);
	    					}
	    				}
	    				else if (fromServer.startsWith("UNKNOWN_CMD")) 
	    				{
	    					info = new MineInfo();
	    					info.m_InfoType = MineInfo.UNKNOWN_CMD;
	    					// Index 12 skips the 11-character UNKNOWN_CMD keyword and the space
	    					// after it, keeping the rest of the line.
	    					info.m_UnknownCmd = fromServer.substring(12,fromServer.length());
	    					m_Agent.handleInfo(info);
	    				}
	    				else if (fromServer.startsWith("DONE"))
						{
							String[] tps = fromServer.split(" ");
							
							if (tps != null && tps.length == 2) 
							{
								info = new MineInfo();
								// DONE score is passed on to the agent as a SCORE record.
								info.m_InfoType = MineInfo.SCORE;
								info.m_Score = Integer.parseInt(tps[1]);
								m_Agent.handleInfo(info);
							}
						}
	    			}
	    		}
	    	}
		}
	    catch (Exception e) 
		{
			System.out.println("Got exception, exiting!");
			return;
		}
	}

	public static void main(String[] args) 
	{
		MineClient mc = new MineClient();
		mc.m_Agent = new SweepMaster();
		
		// Arguments are positional: hostname, port, agent name. Missing ones keep localhost, 5555
		// and the built-in name.
		if (args.length >= 1)
			mc.m_Hostname = args[0];
		
		if (args.length >= 2) 
		{
			try 
			{
				mc.m_Port = Integer.parseInt(args[1]);
			} 
			catch(Exception e) 
			{
				// A port that is not an integer prints the usage line and exits.
				System.out.println("Could not parse port to connect to\nArgs: <hostname> <port> <agent name>");
				System.exit(0);
			}
		}
		
		if (args.length > 2)
			mc.playGame(args[2]);
		else 
			mc.playGame("Bramble's");
		mc.disconnect();
	}

}
