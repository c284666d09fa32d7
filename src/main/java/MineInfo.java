public class MineInfo {

	  public static int SQUARE_INFO = 1; // A square was opened or peeked: m_Value is its number, -1 a mine that went off, -2 a peeked mine
	  public static int ILLEGAL_MOVE = 2; // The move was outside the field
	  public static int ALREADY_OPEN = 3; // The square was open already
	  public static int ALREADY_PEEKED = 4; // The player has peeked already
	  public static int PLAYER_STOPPED = 5; // A player stopped
	  public static int UNKNOWN_CMD = 6; // The server did not understand the command
	  public static int SCORE = 7; // The round is done: m_Score is the final score

	  /**
	   * One of the codes above; which other fields carry meaning depends on it.
	   */
	  public int m_InfoType;
	  public int m_PlayerID;
	  public int m_X;
	  public int m_Y;
	  public int m_Value;
	  public int m_Score;
	  public String m_UnknownCmd;

}
