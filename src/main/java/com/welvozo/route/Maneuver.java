/*
 * Enumerates turn maneuvers, plus eight numbered roundabout exits that the two generic roundabout
 * constants can be refined into. withRoundaboutExit reads the instruction text through
 * parseExitNumber to turn RoundaboutLeft or RoundaboutRight into the matching RoundaboutN.
 * getIconCode maps each constant to a one-character glyph string. NavigationSoundPlayer lowercases
 * the constant names to pick prompt files, so renaming a constant changes which sound plays.
 */
package com.welvozo.route;

import android.util.Log;

public enum Maneuver {
    TurnSharpLeft,
    UTurnRight,
    TurnSlightRight,
    Merge,
    RoundaboutLeft,
    RoundaboutRight,
    Roundabout1,
    Roundabout2,
    Roundabout3,
    Roundabout4,
    Roundabout5,
    Roundabout6,
    Roundabout7,
    Roundabout8,
    UTurnLeft,
    TurnSlightLeft,
    TurnLeft,
    RampRight,
    TurnRight,
    ForkRight,
    Straight,
    ForkLeft,
    FerryTrain,
    TurnSharpRight,
    RampLeft,
    Ferry,
    KeepLeft,
    KeepRight,
    Unknown;

   // Reads the ordinal word that follows the "exit" word in the instruction text.
   private int  parseExitNumber(String str){
       // Splits on single spaces only, so words separated by other whitespace stay joined in one
       // token.
       String[] split=str.split(" ");

       for (int i = 0; i <split.length ; i++) {

           String s=split[i];
           // Every token is logged at error level on every call.
           Log.e("split:",s);

           // Only the first marker token with a word after it is examined. A marker that is the
           // last token fails the bounds check, and since no word can follow it, the result is -1.
           if("\u062e\u0631\u0648\u062c\u06cc".equals(s) && i + 1 < split.length){
              Log.e("split:",split[i+1]);
               // The checks run in this order using contains, so a token holding several of the
               // substrings returns the earliest one's number.
               if(split[i+1].contains("\u0627\u0648\u0644"))
               {
                   return 1;
               }else if(split[i+1].contains("\u062f\u0648\u0645")){
                   return 2;
               }else if(split[i+1].contains("\u0633\u0648\u0645")){
                   return 3;
               }
               else if(split[i+1].contains("\u0686\u0647\u0627\u0631\u0645")){
                   return 4;
               }else if(split[i+1].contains("\u067e\u0646\u062c\u0645")){
                   return 5;
               }else if(split[i+1].contains("\u0634\u0634\u0645")){
                   return 6;
               }
               else if(split[i+1].contains("\u0647\u0641\u062a")){
                   return 7;
               }
               else if(split[i+1].contains("\u0647\u0634\u062a")){
                   return 8;
               }
               // If the word after the marker matches none of the eight, scanning stops here and
               // -1 is returned; later markers are never checked.
               break;
           }
       }
       return -1;
   }

   /**
    * instructions must be non-null for the two roundabout constants, which split it. Every other
    * constant returns itself without reading the text. E.g. RoundaboutRight whose text yields 3
    * becomes Roundabout3, while a result of -1 keeps RoundaboutRight.
    */
   public  Maneuver withRoundaboutExit(String instructions){

       Maneuver maneuver=this;

       switch (this){
           case  RoundaboutLeft:
           case  RoundaboutRight:

               switch (parseExitNumber(instructions)){
                   case  1:
                       maneuver= Maneuver.Roundabout1;
                       break;
                   case  2:
                       maneuver= Maneuver.Roundabout2;
                       break;
                   case  3:
                       maneuver= Maneuver.Roundabout3;
                       break;
                   case  4:
                       maneuver= Maneuver.Roundabout4;
                       break;
                   case  5:
                       maneuver= Maneuver.Roundabout5;
                       break;
                   case  6:
                       maneuver= Maneuver.Roundabout6;
                       break;
                   case  7:
                       maneuver= Maneuver.Roundabout7;
                       break;
                   case  8:
                       maneuver= Maneuver.Roundabout8;
                       break;
                   default: break;
               }

            break;

       }

       return maneuver;
   }

    /**
     * Every current constant has a case, so the name() fallback only applies to a constant added
     * without one. Some glyphs are shared: Ferry with FerryTrain, KeepLeft with TurnSlightLeft,
     * and RoundaboutRight with Roundabout4.
     */
    public String getIconCode() {

        String text = name();

        switch (this) {
            case ForkLeft:
                text ="\ue942"; break;
            case ForkRight:
                text ="\ue92f"; break;
            case Ferry:
                text ="\ue92e"; break;
            case FerryTrain:
                text ="\ue92e"; break;
            case KeepLeft:
                text ="\ue943"; break;
            case KeepRight:
                text ="\ue923"; break;
            case Merge:
                text ="\ue93b"; break;
            case RampLeft:
                text ="\ue945"; break;
            case RampRight:
                text ="\ue944"; break;
            case RoundaboutLeft:
                text ="\ue939"; break;
            case RoundaboutRight:
                text ="\ue937"; break;
            case Roundabout1:
                text ="\ue927"; break;
            case Roundabout2:
                text ="\ue936"; break;
            case Roundabout3:
                text ="\ue935"; break;
            case Roundabout4:
                text ="\ue937"; break;
            case Roundabout5:
                text ="\ue948"; break;
            case Roundabout6:
                text ="\ue90b"; break;
            case Roundabout7:
                text ="\ue930"; break;
            case Roundabout8:
                text ="\ue93c"; break;
            case Straight:
                text ="\ue925"; break;
            case TurnLeft:
                text ="\ue917"; break;
            case TurnSharpLeft:
                text ="\ue909"; break;
            case TurnSharpRight:
                text ="\ue904"; break;
            case TurnSlightLeft:
                text ="\ue943"; break;
            case TurnSlightRight:
                text ="\ue93f"; break;
            case TurnRight:
                text ="\ue934"; break;
            case UTurnLeft:
                text ="\ue918"; break;
            case UTurnRight:
                text ="\ue928"; break;
            case Unknown:
                text ="\ue800"; break;
        }
        return text;
    }
}
