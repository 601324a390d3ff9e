/*
 * Maps each GraphQL scalar used by the operations to the Kotlin type its values are read as. The
 * five built-in scalars map to their usual Kotlin types, and AWSTimestamp maps to Any.
 */
package io.adrop.adrop_ads.graphql.type

import com.apollographql.apollo3.api.CustomScalarType

class GraphQLID {
  companion object {
    /**
     * IDs are read as plain strings, with no numeric parsing.
     */
    val type: CustomScalarType = CustomScalarType("ID", "kotlin.String")
  }
}

class GraphQLString {
  companion object {
    val type: CustomScalarType = CustomScalarType("String", "kotlin.String")
  }
}

class GraphQLInt {
  companion object {
    val type: CustomScalarType = CustomScalarType("Int", "kotlin.Int")
  }
}

class GraphQLFloat {
  companion object {
    /**
     * A GraphQL Float is double precision, so it maps to Double rather than Float.
     */
    val type: CustomScalarType = CustomScalarType("Float", "kotlin.Double")
  }
}

class GraphQLBoolean {
  companion object {
    val type: CustomScalarType = CustomScalarType("Boolean", "kotlin.Boolean")
  }
}

/**
 * Millisecond timestamps (reqAt, campaign times, invoke timestamp), read and written as Any.
 */
class AWSTimestamp {
  companion object {
    val type: CustomScalarType = CustomScalarType("AWSTimestamp", "kotlin.Any")
  }
}
