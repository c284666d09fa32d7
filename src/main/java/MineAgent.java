// Mine sweeper agent interface - implement this in your client
interface MineAgent {

  // Start game, remember your player ID for further interpreting info
  // messages that your playerID is concerned with
  boolean startNewGame(int numberOfPlayers, int playerID, int width, int height, int deadCost, int peekCost); 

  // Get next move: 
  // Returns MineMove object - see comments there.
  // ** WARNING ** You have to keep in mind that server will not wait
  // for you, while you are making your next move! Think about this
  // during your tests and maybe choice local variables instead of
  // some classvariable when making decisions in function
  MineMove getNextMove();

  // Function for handling information messages from server
  void handleInfo(MineInfo info);

}
