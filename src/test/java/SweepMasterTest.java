/*
 * Drives SweepMaster directly. Each test starts a one-player game, feeds it SQUARE_INFO messages
 * built by hand, and checks the move that getNextMove picks.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SweepMasterTest
{
	private static void square(SweepMaster agent, int x, int y, int value)
	{
		MineInfo info = new MineInfo();
		info.m_InfoType = MineInfo.SQUARE_INFO;
		info.m_X = x;
		info.m_Y = y;
		info.m_Value = value;
		agent.handleInfo(info);
	}

	private static SweepMaster game(int width, int height)
	{
		SweepMaster agent = new SweepMaster();
		agent.startNewGame(1, 0, width, height, 5, 1);
		return agent;
	}

	@Test
	public void opensANeighbourOfAZero()
	{
		SweepMaster agent = game(10, 10);
		square(agent, 0, 0, 0);
		MineMove move = agent.getNextMove();
		assertEquals(MineMove.OPEN_SQUARE, move.m_Move);
		// The move must be (1,0), (0,1) or (1,1), the only squares around (0,0).
		assertTrue(move.m_X <= 1 && move.m_Y <= 1 && move.m_X + move.m_Y > 0);
	}

	@Test
	public void marksACertainMineOpensTheRestThenStops()
	{
		SweepMaster agent = game(3, 1);
		// On a 3 by 1 field, a 1 at (0,0) makes (1,0) a certain mine, so (2,0) is the only square
		// left to open. Once it is shown, no safe square remains and the agent must stop.
		square(agent, 0, 0, 1);
		MineMove move = agent.getNextMove();
		assertEquals(MineMove.OPEN_SQUARE, move.m_Move);
		assertEquals(2, move.m_X);
		square(agent, 2, 0, 1);
		assertEquals(MineMove.STOP, agent.getNextMove().m_Move);
	}

	@Test
	public void neverOpensAMineThatWentOff()
	{
		// Repeated so that a choice that can vary between runs still has to pick (2,0) each time.
		for(int i=0;i<20;i++)
		{
			SweepMaster agent = game(3, 1);
			// A value of -1 marks (0,0) as a mine that went off. That mine already satisfies the 1
			// at (1,0), so (2,0) is safe.
			square(agent, 0, 0, -1);
			square(agent, 1, 0, 1);
			MineMove move = agent.getNextMove();
			assertEquals(MineMove.OPEN_SQUARE, move.m_Move);
			assertEquals(2, move.m_X);
		}
	}
}
