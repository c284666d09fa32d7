/*
 * Plays one game of Minesweeper as an agent. It keeps its own picture of the grid as linked
 * AgentSquare objects, and handleInfo updates that picture from each judge message. Each call to
 * getNextMove first turns numbered squares into constraints and marks squares that are forced
 * mines. It then tries the flood and constraint strategies with a spiral scan around the last
 * chosen square, then safe squares from the coupled constraint groups, then subset simplification
 * and solution enumeration. If none of these gives a move, it guesses the lowest-risk square or a
 * random one, peeking instead of opening when that is cheaper, and otherwise stops. startNewGame
 * must run first, because it builds the grid and the neighbour links that every other method
 * reads.
 */
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;
import java.util.Vector;

public class SweepMaster implements MineAgent
{
    /** Representation of what we saw. */
    private AgentSquare[] minefield = null;
    /**
     * Squares the judge has not yet reported; handleInfo removes each reported square, and
     * startNewGame refills the list.
     */
    private LinkedList<AgentSquare> unopened = null;
    /**
     * opened counts every square the judge reports, mines included; mines counts squares this
     * agent has marked as mines. calcExpDens uses both, and getNextMove uses them to check whether
     * the board is fully solved.
     */
    private int sizex, sizey, total, opened, mines;
    /** Last square we chose to open or peek. */
    private AgentSquare lsq = null;
    
    /** Different strategies to use. Ordered by precedence. */
    private Strategy[] preds = new Strategy[] {
        new FloodStrategy(),
        new ConstraintStrategy() };
    /**
     * stopped latches: once set, every later move is STOP until a new game starts. peeked is set
     * after our own peek or an ALREADY_PEEKED message, and it blocks any further peek.
     */
    private boolean stopped, peeked, guess;
    /**
     * Observed mine density, used as the risk of a blind guess; it stays 0 until the first square
     * is reported.
     */
    private float expDens;
    /** Contains non-solved constraints */
    private HashMap<String,Constraint> constrs = new HashMap<String,Constraint>();
    /** Connected constraint sets */
    Vector<CoupledConstraintSubset> sets = null;

    // our own statistics
    private int players, imId, deadc, peekc, points, pSinceOtherStop;
    /**
     * didSomeFlooding is set the first time the flood strategy finds a revealed zero, and from
     * then on random guessing is disabled for the rest of the game.
     */
    private boolean otherStopped, didSomeFlooding;
    
    /**
     * Resets all per-game state and rebuilds the grid, so calls from an earlier game leave nothing
     * behind.
     */
    public boolean startNewGame(
        int numberOfPlayers,	// The number of players
        int playerId,			// Your player ID
        int mapWidth,			// The width of the minefield
        int mapHeight,			// The height of the minefield
        int deadCost,			// The penalty for a bomb going off
        int peekCost) 			// The cost of a peek
    {
        System.out.println("SweepMaster::StartNewGame");
        this.players = numberOfPlayers;
        this.imId = playerId;
        this.deadc = deadCost;
        this.peekc = peekCost;
        pSinceOtherStop = 0;
        points = 0;
        otherStopped = false;
        stopped = false;
        guess = true;
        didSomeFlooding = false;
        peeked = false;
        sizex = mapWidth;
        sizey = mapHeight;
        total = sizex * sizey;
        opened = 0;
        mines = 0;
        constrs.clear();
        sets = null;
        minefield = new AgentSquare[sizex*sizey];
        lsq = null;
        unopened = new LinkedList<AgentSquare>();
        
        // Instantiate field squares
        for (int i=0; i<sizex; ++i)
            for (int j=0; j<sizey; ++j) {
                // Squares are stored row-major at j*sizex+i; on a 3x2 grid, square (2,1) lands at
                // index 5.
                unopened.add(minefield[j*sizex+i] = new AgentSquare(i,j));
            }
        
        // "connect" squares
        for (int i=0; i<sizex; ++i)
            for (int j=0; j<sizey; ++j) {
                AgentSquare tsq = minefield[j*sizex+i];
                
                // Each neighbour slot is assigned only when that position lies inside the grid, so
                // the slots of edge and corner squares stay unassigned here.
                if (i > 0) {
                    tsq.neighs[AgentSquare.LEFT] = minefield[j*sizex+i-1];
                    if (j > 0)
                        tsq.neighs[AgentSquare.UPLEFT] = minefield[(j-1)*sizex+i-1];
                    if (j < sizey-1)
                        tsq.neighs[AgentSquare.DOWNLEFT] = minefield[(j+1)*sizex+i-1];
                }
                if (i < sizex-1) {
                    tsq.neighs[AgentSquare.RIGHT] = minefield[j*sizex+i+1];
                    if (j > 0)
                        tsq.neighs[AgentSquare.UPRIGHT] = minefield[(j-1)*sizex+i+1];
                    if (j < sizey-1)
                        tsq.neighs[AgentSquare.DOWNRIGHT] = minefield[(j+1)*sizex+i+1];
                }
                
                if (j > 0)
                    tsq.neighs[AgentSquare.UP] = minefield[(j-1)*sizex+i];
                if (j < sizey-1)
                    tsq.neighs[AgentSquare.DOWN] = minefield[(j+1)*sizex+i];
            }
        return true;
    }

    /** 
    * Abstract strategy class.
    */
    private abstract class Strategy
    {
        public boolean active = true;
        /**
         * Returns a square to open next for the square at (x,y), or null; SpinScan stops at the
         * first result that is not null.
         */
        public abstract AgentSquare pred(int x, int y);
    }

    private class FloodStrategy extends Strategy
    {
        public AgentSquare pred(int x, int y)
        {
            if(!isInField(x, y))
                return null;
            AgentSquare tsq = minefield[y * sizex + x];
            // A revealed 0 has no mine around it, so any unopened neighbour is safe to open.
            if(tsq.state == SquareState.Number && tsq.num == 0)
            {
                didSomeFlooding = true;
                return tsq.getUnopenedNeigh();
            }
            return null;
        }
    }

    private class ConstraintStrategy extends Strategy
    {
        public AgentSquare pred(int x, int y)
        {
            if(!isInField(x, y))
                return null;
            AgentSquare tsq = minefield[y * sizex + x];
            /* if there is a constraint on this square... */
            if( tsq.constr != null && tsq.constr.cardinality() > 0 && tsq.constr.sumTo == 0)
            {
                constrs.remove(tsq.coord);
                return tsq.constr.removeConnected();
            }
            
            return null;
        }
        
    }

    
        
    public MineMove getNextMove()
    {
        MineMove mi = new MineMove(MineMove.OPEN_SQUARE);
        int x = 0, y = 0;
        
        boolean done = false, cont = true;
        
        // No deduction runs until at least one square is opened. The loop repeats while
        // simplifying or solving keeps making progress and no move has been found yet.
        while(!done && cont && opened != 0)
        {
            // Runs on every pass so that newly revealed numbers and mines marked by CSPSolve are
            // turned into constraints or marked mines before the strategies are tried.
            markMines();
            /* use strategies from list until one successful (in order) */
            for(int i=0; i<preds.length && !done; i++)
            {
                if(preds[i].active)
                {
                    AgentSquare tsq;
                    if( (tsq = SpinScan(preds[i])) != null)
                    {
                        lsq = tsq;
                        x = lsq.x;
                        y = lsq.y;
                        mi.m_Move = MineMove.OPEN_SQUARE;
                        done = true;
                    }
                }
            }
            // sets holds the groups from the latest CSPSolve; the first group that offers a safe
            // square supplies the move.
            if(!done && (sets != null)) {
                for(CoupledConstraintSubset set : sets) {
                    AgentSquare cand = set.getNonMine();
                    if(cand != null) {
                        lsq = cand;
                        x = lsq.x;
                        y = lsq.y;
                        mi.m_Move = MineMove.OPEN_SQUARE;
                        done = true;
                        break;
                    }
                }
            }
            if(!done) {
                // Both calls returning false ends the loop, and control passes to guessing.
                if(CSPSimplify()) {
                    cont = true;
                } else if(CSPSolve()) {
                    cont = true;
                }
                else
                    cont = false;
            }
        }
        // Guessing is suppressed once another player has stopped and our net points since then are
        // not zero, which can also be negative.
        guess = !(otherStopped && (pSinceOtherStop != 0));
        if(!done && guess && ( sets != null ) && sets.size() > 0) {
            CoupledConstraintSubset set = sets.get(0);
            float risk = set.findBestGuess();
            AgentSquare guessSq = set.getBestGuess();
            // If the blind density is lower than the first group's best risk, that square is
            // dropped, and a later group must beat the density. Otherwise guessSq stays null and
            // the random guess below is tried.
            if(expDens < risk) {
                risk = expDens;
                guessSq = null;
            }
            for(int j = 1; j < sets.size(); j++) {
                set = sets.get(j);
                float setRisk = set.findBestGuess();
                if(setRisk < risk) {
                    risk = setRisk;
                    guessSq = set.getBestGuess();
                }
            }
            if(guessSq != null) {
                lsq = guessSq;
                x = lsq.x;
                y = lsq.y;
                // The agent peeks only when no peek has been made yet and peekc <= risk*deadc. For
                // example, peekc 5, deadc 100 and risk 0.1 give 10 >= 5, so it peeks.
                if(!peeked && !(peekc > risk*deadc))
                    mi.m_Move = MineMove.PEEK_SQUARE;
                else
                    mi.m_Move = MineMove.OPEN_SQUARE;
                if(mi.m_Move == MineMove.PEEK_SQUARE)
                    peeked = true;
                done = true;
            }
        }
        // Random guessing is also barred once any flooding has happened in this game.
        guess = !didSomeFlooding && !(otherStopped && (pSinceOtherStop != 0));
        if(!done && guess) {
            int rx=0, ry=0, t=0;
            Random r = new Random();
            // Draws random positions until it finds an Unknown square, giving up after 100000
            // draws, in which case the agent stops.
            do {
                rx = r.nextInt(sizex);
                ry = r.nextInt(sizey);
                t++;
            } while (minefield[sizex * ry + rx].state != SquareState.Unknown && t < 100000);
            if(t != 100000) {
                lsq = minefield[sizex * ry + rx];
                if(!peeked && !(peekc > expDens*deadc))
                    mi.m_Move = MineMove.PEEK_SQUARE;
                else
                    mi.m_Move = MineMove.OPEN_SQUARE;
                if(mi.m_Move == MineMove.PEEK_SQUARE)
                    peeked = true;
                x = rx;
                y = ry;
                done = true;
            } else {
                stopped = true;
            }
        }
        /* no strategy found anything? */
        if(!done)
        {
            stopped  = true;
        }
        // x and y stay 0 when the move is STOP and nothing was chosen.
        if(stopped) {
            mi.m_Move = MineMove.STOP;
            if(mines+opened==total)
                System.out.println("\t# Totally solved!");
        }
        
        mi.m_X = x;
        mi.m_Y = y;
        return mi;
    }

    private boolean CSPSimplify()
    {
        boolean ret = false;
        // Each constraint with at least two squares and a nonzero sum is reduced by every strictly
        // smaller, non-empty constraint for which isSubset holds. The result is true when any
        // reduction happened.
        for(Constraint c : constrs.values())
        {
            if(c.cardinality() < 2 || c.sumTo == 0)
            {
                continue;
            }
            for(Constraint d : constrs.values())
            {
                if(d.equals(c) || d.cardinality() == 0 || d.cardinality() >= c.cardinality())
                    continue;
                if(c.isSubset(d))
                {
                    ret = true;
                    c.subtractConstraint(d);
                }
                // Once c has been reduced to fewer than two squares or a zero sum, no further
                // reduction is tried on it.
                if(c.cardinality() < 2 || c.sumTo == 0)
                {
                    break;
                }
            }
        }
        return ret;
    }

    private boolean CSPSolve()
    {
        int m=0, j=0, i=0, clen = constrs.size(), mc;
        Constraint[] ck = new Constraint[clen];
        Constraint tmp;
        
        constrs.values().toArray(ck);
        sets = new Vector<CoupledConstraintSubset>();
        
        // group coupled constraints into consecutive ranges of ck
        for(i=1; i<=clen; i++) {
            mc = 0;
            for( j = i; j<clen && (mc == 0); j++) {
                for( int k = m; k<i; k++ ) {
                    if( ck[j].isCoupled(ck[k]) ) {
                        if(j != i) {
                            tmp = ck[j];
                            ck[j] = ck[i];
                            ck[i] = tmp;
                        }
                        mc = 1;
                        break;
                    }
                }
            }
            if(mc == 0) {
                sets.add(new CoupledConstraintSubset(ck, m, i-m));
                m = i;
            }
        }
        CoupledConstraintSubset[] mysets = new CoupledConstraintSubset[sets.size()];
        sets.toArray(mysets);
        i = sets.size();
        int found = 0;
        // Each group enumerates its solutions and marks the mines they force; the count is added
        // to mines, and finding any counts as progress.
        for( j = 0; j<i; j++) {
            mysets[j].enumerateSolutions();
            found += mysets[j].markMines();
        }
        mines += found;
        return found>0;
    }

    /** Scans in a spiral around the last chosen square (or the centre)
     * for a square the strategy picks.
     * returns one if possible otherwise null */
    private AgentSquare SpinScan(Strategy strat)
    {
        // The search starts at the last chosen square, or at the centre on the first call. maxlen
        // caps the leg length at twice the longer side plus one.
        int maxlen = (sizex>sizey?sizex:sizey)*2+1, ox=sizex/2, oy=sizey/2;
        int x=ox, y=oy;
        AgentSquare tsq;
        if(lsq != null) {
            x = lsq.x;
            y = lsq.y;
        }
        
        // Test first square
        tsq = strat.pred(x, y);
        // If matching, return immediately
        if(tsq != null)
            return tsq;
        
        // otherwise do a spiral scan beginning at the start square
        for(int i=1, dx, dy, d = (i-1)%2; i<maxlen && tsq == null; i++, d=(i-1)%2)
        {
            // Legs grow by one each round and alternate direction. From (2,2), the walk goes down
            // one and right one, then up two and left two, then down three, and so on. Positions
            // off the grid are stepped over without being tested.
            dx = 1-2*d;
            dy = 1-2*d;
            // Walk vertically
            for(int j=0; j<i && tsq == null; j++)
            {
                y += dy;
                if(isInField(x, y))
                    tsq = strat.pred(x, y);
            }
            // Walk horizontally
            for(int j=0; j<i && tsq == null; j++)
            {
                x += dx;
                if(isInField(x, y))
                    tsq = strat.pred(x, y);
            }
        }
        return tsq;
    }
    
    // creates constraints for numbered squares and marks mines where a constraint is fully determined
    private void markMines() {
        AgentSquare tsq;
        // First pass: every numbered square above 0 that has no constraint yet gets one, stored in
        // constrs under its coord.
        for( int i = 0; i < total; i++) {
            tsq = minefield[i];
            if(tsq.constr == null && tsq.state == SquareState.Number && tsq.num > 0) {
                constrs.put(tsq.coord, tsq.createConstraint());
            }
        }
        for(int i=0; i<sizex; i++) {
            for(int j=0; j<sizey; j++)
            {
                tsq = minefield[j*sizex+i];
                // When the squares left equal the mines left, every one of those squares is a
                // mine; for example, a 2 with two unknown neighbours left marks both.
                if(tsq.state == SquareState.Number && tsq.num > 0 && tsq.constr != null &&
                        tsq.constr.sumTo > 0 && tsq.constr.cardinality() == tsq.constr.sumTo) {
                    // The count is read once, so exactly that many squares are taken out of the
                    // constraint and marked.
                    int k = tsq.constr.cardinality();
                    for(int l = 0; l<k; l++) {
                        tsq.constr.removeConnected().setToMine();
                        mines++;
                    }
                    tsq.constr.clearConnected();
                    constrs.remove(tsq.coord);
                }
            }
        }
    }

    private void calcExpDens() {
        // Mines over all reported or marked squares; for example, opened 10 and mines 2 give 2/12,
        // about 0.167. opened is at least 1 by the time this runs.
        expDens = (float)mines / (opened+mines);
    }

    /**
    * Checks coordinates for validity.
    */
    private boolean isInField(int x, int y)
    {
        return (x >= 0) && (y >= 0) && (x < sizex) && (y < sizey);
    }


    /** 
    * Handles everything the judge tells.
    */
    
    public void handleInfo(MineInfo mi)
    {
        if(mi.m_InfoType == MineInfo.SQUARE_INFO)
        {
            // opened is incremented for every reported square, mines included.
            opened++;
            int x = mi.m_X;
            int y = mi.m_Y;
            
            AgentSquare tsq = minefield[y * sizex + x];
            unopened.remove(tsq);
            if(mi.m_Value >= 0) {
                points++;
                if(otherStopped)
                    pSinceOtherStop++;
                tsq.state = SquareState.Number;
                tsq.num = mi.m_Value;
                tsq.removeFromNeighConstraints(false);
            } else if(mi.m_Value == -2) {
                // a mine was found without penalty
                tsq.setToMine();
                mines++;
            } else if(mi.m_Value == -1) {
                // a mine went off
                tsq.setToMine();
                points-=deadc;
                if(otherStopped)
                    pSinceOtherStop-=deadc;
            }
            calcExpDens();
        }
        
        if(mi.m_InfoType == MineInfo.ALREADY_PEEKED)
        {
            peeked = true;
        }
 
        // Only the first stop by another player is recorded; our own stop messages are ignored.
        if((!otherStopped) && mi.m_InfoType == MineInfo.PLAYER_STOPPED && mi.m_PlayerID != imId)
        {
            otherStopped = true;
        }
            
    }
    
    // Prints current mine field
    private void printMineField()
    {
        StringBuilder msb = new StringBuilder();
        // The top border has sizex+1 hashes, and the "#\n#" written before the first row adds the
        // last one. Numbered squares show their constraint's remaining sum, or a blank when they
        // have no constraint.
        for(int i=0; i<sizex+1; i++)
            msb.append("#");
        for(int i=0; i<total; i++)
        {
            if(i % sizex == 0)
                msb.append("#\n#");
            if(minefield[i].state == SquareState.Mine)
                msb.append("X");
            if(minefield[i].state == SquareState.Unknown)
                msb.append("?");
            if(minefield[i].state == SquareState.Number)
                msb.append((minefield[i].constr!=null)?minefield[i].constr.sumTo:" ");
        }
        msb.append("#\n");
        for(int i=0; i<sizex+2; i++)
            msb.append("#");
        msb.append("\n\n");
        System.out.print(msb.toString());
    }
}
