/*
 * Builds a small board from text rows, turns its numbered squares into one
 * CoupledConstraintSubset, and checks how that subset solves the board. It checks enumerating the
 * solutions, counting and marking certain mines, handing out certain safe squares and choosing the
 * guess least likely to be a mine. The board is indexed [x][y], with x the column within a row
 * string and y the row.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import org.junit.Test;

public class CoupledConstraintSubsetTest
{
	private AgentSquare[][] board;

	// Rows of '?' (unknown), 'X' (known mine) and digits (open numbers); returns their constraints as one subset
	private CoupledConstraintSubset subset(String... rows)
	{
		int w = rows[0].length(), h = rows.length;
		board = new AgentSquare[w][h];
		for(int x=0;x<w;x++)
			for(int y=0;y<h;y++)
				board[x][y] = new AgentSquare(x,y);
		ArrayList<Constraint> cons = new ArrayList<Constraint>();
		for(int x=0;x<w;x++)
			for(int y=0;y<h;y++)
			{
				AgentSquare s = board[x][y];
				int n = 0;
				// Fills neighs from index 0 with the in-field neighbours only, so n ends at 3 for
				// a corner of a 3x2 board and at 5 for the middle of its edge.
				for(int dx=-1;dx<=1;dx++)
					for(int dy=-1;dy<=1;dy++)
						if((dx!=0 || dy!=0) && x+dx>=0 && y+dy>=0 && x+dx<w && y+dy<h)
							s.neighs[n++] = board[x+dx][y+dy];
				char c = rows[y].charAt(x);
				if(c=='X')
					s.state = SquareState.Mine;
				else if(c!='?')
				{
					s.state = SquareState.Number;
					s.num = c-'0';
				}
			}
		// A separate pass, so that each number's neighbours all have their neighbour arrays and
		// states set before any constraint is created.
		for(int x=0;x<w;x++)
			for(int y=0;y<h;y++)
				if(board[x][y].state == SquareState.Number)
					cons.add(board[x][y].createConstraint());
		Constraint all[] = cons.toArray(new Constraint[0]);
		return new CoupledConstraintSubset(all, 0, all.length);
	}

	@Test
	public void oneTwoOneHasMinesFacingTheOnes()
	{
		// The 1s at (0,1) and (2,1) each need one mine among two squares, and the 2 at (1,1) needs
		// two among (0,0),(1,0),(2,0). The only solution is mines at (0,0) and (2,0), with (1,0)
		// safe.
		CoupledConstraintSubset set = subset("???", "121");
		set.enumerateSolutions();
		assertEquals(2, set.expectedMines(), 0);
		assertEquals(2, set.markMines());
		assertEquals(SquareState.Mine, board[0][0].state);
		assertEquals(SquareState.Mine, board[2][0].state);
		assertSame(board[1][0], set.getNonMine());
		// The one safe square was returned by the call before, so none is left to give.
		assertNull(set.getNonMine());
	}

	@Test
	public void bestGuessIsTheSquareLeastOftenAMine()
	{
		// (1,1): 2 mines among (0,0),(1,0),(2,0); (3,1): 1 mine among (2,0),(3,0): three solutions, (3,0) a mine in one
		CoupledConstraintSubset set = subset("????", "X4X2");
		set.enumerateSolutions();
		// No square is a mine in all three solutions. (0,0), (1,0) and (2,0) are each mines in two
		// of them.
		assertEquals(0, set.markMines());
		assertNull(set.getNonMine());
		assertEquals(1f/3, set.findBestGuess(), 1e-6);
		assertSame(board[3][0], set.getBestGuess());
	}
}
