/*
 * Holds the statistics of one region as nullable fields named like the source properties, and
 * exposes a chosen subset by name through get, so an indicator can be selected with a runtime
 * string. Integer fields are widened to Double on lookup, so every result shares one type. A name
 * matches only when spelled exactly as its field, case included.
 */
package com.jaltevex.classe

/**
 * Classe regroupant les propriétés statistiques d'une région
 */
class Properties (val CNTR_CODE:String?,
                  val CNTR_NUM:Int?,
                  val COAST_TYPE:Int?,
                  val DensPop:Int?,
                  val DensTour:Int?,
                  val Dens_tour_2018:Int?,
                  val Ecart_Chomage:Double?,
                  val Emploi_Txfem_TxHom:Double?,
                  val FID_1:String?,
                  val LEVL_CODE:Int?,
                  val MOUNT_TYPE:Int?,
                  val NUTS_ID:String?,
                  val NUTS_NAME:String?,
                  val NuitsTot:Int?,
                  val OBJECTID:Int?,
                  val P64ans:Double?,
                  val PIBEurHab:Int?,
                  val PIBpcUE:Int?,
                  val PartNuitEtr:Double?,
                  val Partplusde64ans:Double?,
                  val Pays:String?,
                  val Poptotal:Int?,
                  val PressTour:Double?,
                  val ProdTr:Double?,
                  val RemSal:Double?,
                  val RevDispoMen:Int?,
                  val Shape_Area: Double?,
                  val Shape_Length: Double?,
                  val SoldeMig:Double?,
                  val TxChomJeu:Double?,
                  val TxChomLD:Double?,
                  val TxChomTs:Double?,
                  val TxCroisVAB:Double?,
                  val TxEmploi:Double?,
                  val TxFecond:Double?,
                  val NuitsTot_M:Double?,
                  val TxVarNat:Double?,
                  val URBN_TYPE:Double?,
                  val VABMEuros:Int?,
                  val VarPop:Double?,
                  val TxVoitPart:Double?,
                  val PassAerHab:Double?,
                  val PassMarit:Double?,
                  val TxTues:Double?
) {
    // A listed field whose value is absent returns null, while a name not listed below returns
    // 0.0, so a caller can tell missing data from an unknown name but cannot tell an unknown name
    // from a real zero. Code and geometry fields such as NUTS_ID, Pays, LEVL_CODE or Shape_Area
    // are not listed, so they also yield 0.0.
    operator fun get(name: String): Double? {
        // Example: with Poptotal = 1200, this["Poptotal"] gives 1200.0; with DensPop null,
        // this["DensPop"] gives null; "poptotal" in lower case matches no branch and falls through
        // to 0.0.
        return when (name) {
            "P64ans" ->  P64ans
            "NuitsTot" -> NuitsTot?.toDouble()
            "NuitsTot_M" -> NuitsTot_M
            "ProdTr" -> ProdTr
            "RemSal" -> RemSal
            "TxTues" -> TxTues
            "VarPop" -> VarPop
            "URBN_TYPE" -> URBN_TYPE
            "DensPop" -> DensPop?.toDouble()
            "Ecart_Chomage" -> Ecart_Chomage
            "TxChomJeu" -> TxChomJeu
            "PIBpcUE" -> PIBpcUE?.toDouble()
            "PIBEurHab" -> PIBEurHab?.toDouble()
            "PartNuitEtr" -> PartNuitEtr
            "Dens_tour_2018" -> Dens_tour_2018?.toDouble()
            "Emploi_Txfem_TxHom" -> Emploi_Txfem_TxHom
            "TxCroisVAB" -> TxCroisVAB
            "Poptotal" -> Poptotal?.toDouble()
            "TxVoitPart" -> TxVoitPart
            "DensTour" -> DensTour?.toDouble()
            "PassMarit" -> PassMarit
            "PressTour" -> PressTour
            "Partplusde64ans" -> Partplusde64ans
            "VABMEuros" -> VABMEuros?.toDouble()
            "TxChomLD" -> TxChomLD
            "TxChomTs" -> TxChomTs
            "SoldeMig" -> SoldeMig
            "TxEmploi" -> TxEmploi
            "TxFecond" -> TxFecond
            "PassAerHab" -> PassAerHab
            "TxVarNat" -> TxVarNat
            "RevDispoMen" -> RevDispoMen?.toDouble()
            else -> 0.0
        }
    };
}
