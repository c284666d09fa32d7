/**
 * Unopened squares start as Unknown. Only Unknown neighbours enter constraints.
 */
public enum SquareState {  
    Unknown, Number, Mine
    /* Number means the square is open and has a number of mines surrounding it */
}
