package nl.obleren.pinguinpush;

enum MovementState {
    /**
     * Direction states describe motion on the grid. The others mark enemy timing, cell contents or
     * removal.
     */
    GOINGBOTTOM,
    GOINGTOP,
    GOINGRIGHT,
    GOINGLEFT,
    MELTING,                                                //Enemy is melting away
    WAITING,                                                //waiting-time for enemy until next move
    EMPTY,
    OCCUPIED,
    GHOST,
    PINGUIN,
    GONE                                        // Final moves state of an object
}
