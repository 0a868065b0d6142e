; Stand-in cartridge, $0000: data only. The stand-in system ROM (system.lst) draws the figure
; whose address is at $000B when the cartridge starts with "g GCE".
        ORG     $0000
        FCC     "g GCE 2026"            ; $0000 header
        FCB     $80
        FDB     FIGURE                  ; $000B the figure's address
        FCC     "STAND-IN CARTRIDGE"
        FCB     $80
        FCB     $00
* The figure, an arrow: segment count, then the Y and X velocity of each segment
FIGURE  FCB     5
        FCB     $00,$40                 ; the shaft, to the tip
        FCB     $20,$E0                 ; up-left
        FCB     $C0,$00                 ; down
        FCB     $20,$20                 ; up-right, back to the tip
        FCB     $00,$C0                 ; back along the shaft
