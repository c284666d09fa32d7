public class MineMove {

	  /**
	   * MineClient compares m_Move with these codes to choose OPEN, PEEK or STOP.
	   */
	  public static int OPEN_SQUARE = 1; // Open a square
	  public static int STOP = 2; // Stop this round
	  public static int PEEK_SQUARE = 3; // Take a peek in a square to see if it contains a mine

	  public int m_Move;
	  public int m_X;
	  public int m_Y;
	  
	  public MineMove(int move) 
	  {
		  m_Move = move;
	  }

}
